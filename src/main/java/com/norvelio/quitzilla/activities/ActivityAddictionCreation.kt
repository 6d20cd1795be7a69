/*
 * Runs a stepper wizard that builds one Addiction draft, asks for notification permission on
 * Android 13 and later, then stores the draft and closes. The draft is created in onCreate and
 * shared with the step fragments through getData and setData, which the adapter reaches through
 * this activity as its CreationDataHost. Completion goes from onCompleted through the permission
 * result into saveAddiction. Backing out finishes only after the user confirms, and stores
 * nothing.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.addiction.Addiction
import app.addiction.ui2.CreationStepAdapter
import app.dialogs.DialogHelper
import app.helpers.AddictionHelper
import com.norvelio.quitzilla.R
import com.stepstone.stepper.StepperLayout
import utils.AddictionTimer
import com.norvelio.quitzilla.premium.ActivityPremium
import permission.Permission
import permission.PermissionRequester
import permission.PermissionState

class ActivityAddictionCreation : BaseActivity(),
    StepperLayout.StepperListener,
    CreationStepAdapter.CreationDataHost {

    /**
     * Set in onCreate before the adapter is built; reading it earlier through getData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addiction: Addiction

    companion object {
        /**
         * Starts the wizard through the caller's launcher, so the caller's result callback runs
         * when this activity closes.
         */
        fun launch(context: Context, adOnCloseLauncher: ActivityResultLauncher<Intent>) {
            val creationIntent = Intent(context, ActivityAddictionCreation::class.java)
            adOnCloseLauncher.launch(creationIntent)
        }
    }

    override fun onStepSelected(newStepPosition: Int) {
        // not in use
    }

    override fun getData(): Addiction = addiction

    override fun onReturn() {
        finish()
    }

    override fun onBackPressed() {
        // Back asks for confirmation first; Exit finishes without saving the draft, and Cancel
        // only dismisses the dialog.
        val dialog = AlertDialog.Builder(this)
            .setTitle("")
            .setMessage(getString(R.string.msg_dialog_addiction_exit))
            .setPositiveButton(getString(R.string.button_exit)) { _: DialogInterface, _: Int ->
                finish()
            }
            .setNegativeButton(getString(R.string.button_cancel)) { di: DialogInterface, _: Int ->
                di.dismiss()
            }.create()
        dialog.show()
    }

    override fun onCompleted(completeButton: View) {
        val dialogRationale =
            DialogHelper.createDialogRationale(this, R.layout.dialog_notification_permission_rationale) {
                addPermission(Permission.POST_NOTIFICATIONS, "")
            }
        val timer = AddictionTimer(this)
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older devices get
        // notifications and reminders switched on without asking.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            PermissionRequester.requestPermissions(
                this,
                arrayOf(Permission.POST_NOTIFICATIONS),

                rationale = dialogRationale,
            ) { result ->
                if (result.getState(Permission.POST_NOTIFICATIONS) != PermissionState.GRANTED) {
                    // Any state other than GRANTED turns both timer settings off and tells the
                    // user why.
                    timer.setNotificationsEnabled(false)
                    timer.setRemindersEnabled(false)
                    Toast.makeText(
                        this, R.string.permission_notification_denied,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (result.getState(Permission.POST_NOTIFICATIONS) == PermissionState.GRANTED) {
                    timer.setNotificationsEnabled(true)
                    timer.setRemindersEnabled(true)
                }
                // The addiction is saved whatever the permission result; a permanent denial is a
                // denial.
                saveAddiction()
            }
        } else {
            timer.setNotificationsEnabled(true)
            timer.setRemindersEnabled(true)
            saveAddiction()
        }
    }

    private fun saveAddiction() {
        // The id returned by the insert links the reward to the stored addiction, so the insert
        // must come first.
        val addictionId = Addiction.AddictionTable.insertAddiction(this, addiction)

        AddictionHelper.awardReward(this, addictionId, addiction.addictionType)
        finish()
        // Runs after finish, so the premium screen opens as this activity closes; it is skipped
        // when isPremium is true.
        if (!isPremium) ActivityPremium.start(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_addiction_creaion)
        val stepperLayout = findViewById<StepperLayout>(R.id.stepperLayout)!!
        stepperLayout.setListener(this)
        // Starting draft: empty name, a quit date of now, and zero daily spending and time; the
        // type, icon and list position are fixed initial values.
        addiction = Addiction().apply {
            addictionType = 501
            name = ""
            icon = 2001
            quitDate = System.currentTimeMillis()
            dailySpending = 0.0
            dailyTimeSpending = 0L
            positionInTheList = 999
        }
        // Built after the draft exists, because the adapter is handed this activity as its data
        // host.
        val stepAdapter = CreationStepAdapter(supportFragmentManager, this)
        stepperLayout.setAdapter(stepAdapter)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun setData(data: Addiction) {
        // Replaces the whole draft with the object a step hands back; later getData calls return
        // it.
        addiction = data
    }
}
