/*
 * Gives ItemTouchHelper the allowed drag directions and passes each move to the adapter. Once the
 * drag ends, it tells the adapter to save the positions.
 */
package touch

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dragdrop.ItemTouchHelperAdapter

/** Drags start from an item's handle; each step moves the item in the adapter, the drop stores the order. */
class ItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    /**
     * With long-press drag off, a drag begins only when ItemTouchHelper.startDrag is called for a
     * holder.
     */
    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        var dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // A plain list moves items only up and down; a grid also lets them move across columns.
        if (recyclerView.layoutManager is GridLayoutManager) dragFlags = dragFlags or ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, 0)
    }

    /**
     * The adapter's Boolean tells ItemTouchHelper whether the item moved.
     */
    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        adapter.onItemMove(source.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = adapter.onItemDismiss(viewHolder.bindingAdapterPosition)

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This runs after super has reset the view, once per drop rather than on each move step.
        adapter.updatePositions()
    }
}
