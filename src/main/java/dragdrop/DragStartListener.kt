package dragdrop

import androidx.recyclerview.widget.RecyclerView

/** Told when a list item's drag handle is touched, so that the drag can start. */
interface DragStartListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
