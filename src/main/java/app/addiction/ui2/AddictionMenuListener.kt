package app.addiction.ui2

import app.addiction.Addiction

/** The main list's item actions: open, and the item menu's entries. */
interface AddictionMenuListener {
    fun onItemClick(addiction: Addiction)
    fun onDelete(addiction: Addiction)
    fun onColor(addiction: Addiction)
    fun onIcon(addiction: Addiction)
    fun onRename(addiction: Addiction)
    fun onShare(addiction: Addiction)
}
