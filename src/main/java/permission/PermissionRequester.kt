package permission

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/** What the user answered, permission by permission. */
class PermissionResult(private val states: Map<Permission, PermissionState>) {
    fun getState(permission: Permission): PermissionState = states[permission] ?: PermissionState.DENIED
}

/**
 * Asks for runtime permissions. One the user has refused before is first explained by the rationale,
 * when it covers it; one refused while the system no longer offers to ask is permanently denied.
 */
object PermissionRequester {

    private var requests = 0

    fun requestPermissions(
        activity: ComponentActivity,
        permissions: Array<Permission>,
        rationale: PermissionRationale? = null,
        callback: (PermissionResult) -> Unit,
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it.value) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback(PermissionResult(permissions.associateWith { PermissionState.GRANTED }))
            return
        }
        val ask = { launch(activity, permissions, callback) }
        val explained = missing.filter { activity.shouldShowRequestPermissionRationale(it.value) }
        if (rationale != null && explained.isNotEmpty() && explained.all { rationale.covers(it) }) {
            rationale.show(onAccept = ask, onRefuse = {
                callback(PermissionResult(permissions.associateWith {
                    if (it in missing) PermissionState.DENIED else PermissionState.GRANTED
                }))
            })
        } else {
            ask()
        }
    }

    private fun launch(
        activity: ComponentActivity,
        permissions: Array<Permission>,
        callback: (PermissionResult) -> Unit,
    ) {
        // Registered outside the lifecycle, so it may be asked after the screen has started; it is
        // let go once answered.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_request_" + requests++,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher?.unregister()
            callback(PermissionResult(permissions.associateWith {
                when {
                    granted[it.value] == true -> PermissionState.GRANTED
                    activity.shouldShowRequestPermissionRationale(it.value) -> PermissionState.DENIED
                    else -> PermissionState.PERMANENTLY_DENIED
                }
            }))
        }
        launcher.launch(permissions.map { it.value }.toTypedArray())
    }
}
