package dragdrop

/** An adapter whose items can be moved by dragging; updatePositions stores the order after a drag. */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
    fun updatePositions()
}
