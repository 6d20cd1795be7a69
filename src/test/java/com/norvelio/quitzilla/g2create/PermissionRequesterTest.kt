/*
 * Requests the notification permission through PermissionRequester on a bare activity and records
 * the state that each callback reports. The answer to the system prompt is simulated by calling
 * onRequestPermissionsResult with the last request Robolectric recorded. The package manager's
 * rationale flag decides whether a refusal counts as plain or permanent. A rationale dialog, when
 * one is passed, comes before the system request.
 */
package com.norvelio.quitzilla.g2create

import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.norvelio.quitzilla.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import permission.Permission
import permission.PermissionRationale
import permission.PermissionRequester
import permission.PermissionState
import pickers.DialogHelper

/** The notification permission as the creation wizard asks it: what each answer comes back as. */
@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {
    private val perm = Permission.POST_NOTIFICATIONS
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val states = mutableListOf<PermissionState>()

    /**
     * Each callback appends the permission's state, so the list holds one entry per completed ask,
     * in order.
     */
    private fun ask(rationale: PermissionRationale? = null) =
        PermissionRequester.requestPermissions(activity, arrayOf(perm), rationale) { states += it.getState(perm) }

    private fun answer(granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    @Test
    fun theSystemsAnswerDecides() {
        // Granted at the prompt: GRANTED.
        ask(); answer(true)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(perm.value, true)
        // Refused while the system would still show a rationale: DENIED.
        ask(); answer(false)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(perm.value, false)
        // Refused with no rationale left to show: PERMANENTLY_DENIED.
        ask(); answer(false)
        shadowOf(activity.application).grantPermissions(perm.value)
        val lastRequest = shadowOf(activity).lastRequestedPermission
        ask()
        // Already granted: no new system request is made, the same recorded request stays last,
        // and the callback still reports GRANTED.
        assertSame(lastRequest, shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(PermissionState.GRANTED, PermissionState.DENIED, PermissionState.PERMANENTLY_DENIED,
            PermissionState.GRANTED), states)
    }

    @Test
    fun aRefusedPermissionIsExplainedFirst() {
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(perm.value, true)
        val rationale = DialogHelper.createDialogRationale(activity, R.layout.dialog_notification_permission_rationale) {
            addPermission(perm, "")
        }
        ask(rationale)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Dismissing the rationale skips the system request entirely and reports DENIED.
        assertNull(shadowOf(activity).lastRequestedPermission)
        ask(rationale)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Accepting the rationale leads on to the system request, which is answered here as
        // granted.
        answer(true)
        assertEquals(listOf(PermissionState.DENIED, PermissionState.GRANTED), states)
    }
}
