/*
 * Inflates activity_affirmations and looks up its five views once, at construction. Each lookup
 * asserts non-null, so a layout that lacks any of these ids fails with a NullPointerException as
 * soon as inflate runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvelio.quitzilla.R

/** The views of activity_affirmations. */
class ActivityAffirmationsBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById<Toolbar>(R.id.toolbar)!!
    val composeBanner: ComposeView = root.findViewById<ComposeView>(R.id.composeBanner)!!
    val recyclerAffirmations: RecyclerView = root.findViewById<RecyclerView>(R.id.recyclerAffirmations)!!
    val emptyView: TextView = root.findViewById<TextView>(R.id.emptyView)!!
    val fab: FloatingActionButton = root.findViewById<FloatingActionButton>(R.id.fab)!!

    companion object {
        /**
         * With no parent and no attach, the caller must place root itself, for example with
         * setContentView.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityAffirmationsBinding(inflater.inflate(R.layout.activity_affirmations, null, false))
    }
}
