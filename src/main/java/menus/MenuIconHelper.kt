package menus

import androidx.appcompat.widget.PopupMenu

/** Popup menus show their items' icons. */
object MenuIconHelper {
    @JvmStatic
    fun showIcons(popupMenu: PopupMenu) = popupMenu.setForceShowIcon(true)
}
