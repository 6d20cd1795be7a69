package permission

import android.app.Activity
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog

/**
 * The dialog that tells the user why the permissions added to it are asked for, shown before the
 * system asks again for one that the user has already refused.
 */
class PermissionRationale(private val activity: Activity, @LayoutRes private val layout: Int) {

    private val messages = LinkedHashMap<Permission, String>()

    fun addPermission(permission: Permission, message: String) {
        messages[permission] = message
    }

    fun covers(permission: Permission): Boolean = messages.containsKey(permission)

    /** OK goes on to the system's question; Cancel, or leaving the dialog, is a refusal. */
    fun show(onAccept: () -> Unit, onRefuse: () -> Unit) {
        var accepted = false
        AlertDialog.Builder(activity)
            .setView(layout)
            .setMessage(messages.values.filter { it.isNotEmpty() }.joinToString("\n").ifEmpty { null })
            .setPositiveButton(android.R.string.ok) { _, _ -> accepted = true; onAccept() }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!accepted) onRefuse() }
            .show()
    }
}
