package utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** The notification permission, which needs asking for from API 33 (POST_NOTIFICATIONS). */
object NotificationPermissions {

    /** From API 33 the permission; below, whether the user left notifications on for the app. */
    fun isGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

    /**
     * Calls [onGranted] when notifications are already allowed. Otherwise, from API 33, asks
     * through [launcher], whose own callback takes the answer; below, where nothing can be asked,
     * calls [onDenied].
     */
    fun request(
        activity: Activity,
        launcher: ActivityResultLauncher<String>,
        onGranted: () -> Unit,
        onDenied: () -> Unit,
    ) {
        when {
            isGranted(activity) -> onGranted()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            else -> onDenied()
        }
    }
}
