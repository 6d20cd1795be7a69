/*
 * Inflates the prompt's layout into this FrameLayout and lets the caller connect its three buttons
 * to callbacks.
 */
package rater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.norvelio.quitzilla.R

/** The rating prompt: rate the app, send feedback, or not now. */
class RaterView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_rater, this)
    }

    fun setListeners(onRate: () -> Unit, onFeedback: () -> Unit, onLater: () -> Unit) {
        // The safe calls skip a button the layout lacks; calling setListeners again replaces the
        // earlier listeners.
        findViewById<View>(R.id.btnRate)?.setOnClickListener { onRate() }
        findViewById<View>(R.id.btnFeedback)?.setOnClickListener { onFeedback() }
        findViewById<View>(R.id.btnLater)?.setOnClickListener { onLater() }
    }
}
