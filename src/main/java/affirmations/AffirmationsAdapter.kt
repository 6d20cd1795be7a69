/*
 * Shows affirmations in a RecyclerView and lets them be reordered by drag. Each move edits a
 * working copy held in moving. The drop renumbers listPosition from 0 and saves the whole list in
 * the given coroutine scope. Taps on a row and on its more button go to the two callbacks.
 */
package affirmations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import entity.Affirmation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The affirmations list. An item can be dragged to another place (ItemMoveCallback); when it is
 * dropped, the new order is saved as the list positions.
 */
class AffirmationsAdapter(
    private val onItemClick: (Affirmation) -> Unit,
    private val onMoreClick: (View, Affirmation) -> Unit,
    private val coroutineScope: CoroutineScope,
) : ListAdapter<Affirmation, AffirmationsAdapter.ViewHolder>(Diff) {

    /**
     * The order during a drag. It is created at the first move and set back to null on drop, so
     * null means no drag is under way.
     */
    private var moving: MutableList<Affirmation>? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById<TextView>(R.id.tv_text)!!
        val more: View = view.findViewById<View>(R.id.btn_more)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_affirmation, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.text.text = item.text
        holder.itemView.setOnClickListener { onItemClick(item) }
        holder.more.setOnClickListener { onMoreClick(it, item) }
    }

    fun onItemMove(from: Int, to: Int) {
        val list = moving ?: currentList.toMutableList().also { moving = it }
        // For example, moving from 0 to 2 on [A, B, C] gives [B, C, A].
        list.add(to, list.removeAt(from))
        // A fresh copy is submitted because ListAdapter ignores a list that is the same instance
        // it already holds.
        submitList(list.toList())
    }

    fun onItemDropped() {
        // A drop with no move before it saves nothing.
        val list = moving ?: return
        moving = null
        // The index in the final order becomes each item's listPosition, so after a drop the
        // positions run 0, 1, 2 with no gaps.
        val ordered = list.mapIndexed { i, a -> a.copy(listPosition = i) }
        submitList(ordered)
        coroutineScope.launch { App.repository().saveAffirmations(ordered) }
    }

    private object Diff : DiffUtil.ItemCallback<Affirmation>() {
        /**
         * Rows are matched by id and rebound only when the text changes, so a new listPosition
         * alone causes no rebind.
         */
        override fun areItemsTheSame(old: Affirmation, new: Affirmation) = old.id == new.id
        override fun areContentsTheSame(old: Affirmation, new: Affirmation) = old.text == new.text
    }
}
