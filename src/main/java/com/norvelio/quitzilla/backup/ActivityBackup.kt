/*
 * Backs up and restores the app's data from a Compose screen whose visible state lives in the
 * state fields here. Every job runs through runTask, which shows the loading dialog and then a
 * toast; Drive jobs first pass through withDrive to get authorized. A restore never starts
 * directly: opening a file or picking a Drive backup only sets pendingRestore, and the restore
 * runs once the confirmation dialog is accepted.
 */
package com.norvelio.quitzilla.backup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.BaseActivity
import com.norvelio.quitzilla.premium.ActivityPremium
import kotlinx.coroutines.launch
import theme.AppTheme

/**
 * Hosts BackupScreen and runs its choices through BackupManager: a backup to a file or to Drive,
 * and, after the confirmation, a restore from a file or from the Drive backup picked in the list.
 */
class ActivityBackup : BaseActivity() {

    /**
     * Created in onCreate before setContent; every callback here uses it, so none may run earlier.
     */
    private lateinit var backupManager: BackupManager
    private var showBackupOptions by mutableStateOf(false)
    private var showRestoreOptions by mutableStateOf(false)
    /**
     * Set by listDriveBackups; cleared when a backup is picked or the list is dismissed.
     */
    private var driveBackups by mutableStateOf<List<DriveBackupItem>?>(null)
    /**
     * The restore waiting for confirmation; while it is set, the confirmation dialog is composed.
     */
    private var pendingRestore by mutableStateOf<(suspend () -> Unit)?>(null)
    private var loading by mutableStateOf(false)
    /**
     * Holds the Drive job while Google's consent screen is open; the authorization result then
     * runs it.
     */
    private var onAuthorized: ((AuthorizationResult) -> Unit)? = null

    private val createDocument =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            if (uri != null) runTask(R.string.backup_success) {
                // The JSON is exported when the file is created, so the file holds the data as it
                // is at that moment.
                backupManager.writeDataToUri(uri, backupManager.exportDataToJson())
            }
        }

    /**
     * The file is read inside the pending lambda, so nothing is read until the user confirms.
     */
    private val openDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) pendingRestore = { backupManager.restoreDataFromJson(backupManager.readDataFromUri(uri)) }
    }

    private val authorization =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Passes the consent screen's result to the job that withDrive stored.
                onAuthorized?.invoke(backupManager.getAuthorizationClient().getAuthorizationResultFromIntent(result.data))
            } else {
                // A cancelled consent only shows a toast; the stored job doesn't run.
                Toast.makeText(this, R.string.google_drive_auth_required, Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        setContent {
            AppTheme {
                BackupScreen(
                    onBackPressed = { finish() },
                    onBackupToDrive = {
                        withDrive { auth ->
                            runTask(R.string.backup_upload_success) {
                                // Uploads a fresh export once authorized.
                                backupManager.uploadToDrive(auth, backupManager.exportDataToJson())
                            }
                        }
                    },
                    onBackupToFile = { createDocument.launch("quitzilla-backup.json") },
                    onRestoreFromDrive = { listDriveBackups() },
                    onRestoreFromFile = { openDocument.launch(arrayOf("application/json")) },
                    driveBackups = driveBackups,
                    onBackupSelected = { fileId ->
                        driveBackups = null
                        withDrive { auth -> pendingRestore = { backupManager.restoreFromDrive(auth, fileId) } }
                    },
                    onDriveSignIn = { listDriveBackups() },
                    onDriveBackupsDismiss = { driveBackups = null },
                    isPremium = isPremium(),
                    onPremiumRequired = { ActivityPremium.start(this) },
                    showBackupOptions = showBackupOptions,
                    showRestoreOptions = showRestoreOptions,
                    onBackupOptionsVisibilityChange = { showBackupOptions = it },
                    onRestoreOptionsVisibilityChange = { showRestoreOptions = it }
                )
                // Confirming clears pendingRestore before the task starts, so the dialog closes
                // and can't start the restore twice.
                pendingRestore?.let { restore ->
                    RestoreConfirmDialog(
                        onConfirm = {
                            pendingRestore = null
                            runTask(R.string.backup_success) { restore() }
                        },
                        onDismiss = { pendingRestore = null }
                    )
                }
                // Only runTask sets loading, so the dialog stays up until the task ends, whether
                // it succeeds or fails.
                if (loading) LoadingDialog()
            }
        }
    }

    /**
     * Passes null as the message: a successful listing shows no toast, only the list through
     * driveBackups, while a failure still shows one.
     */
    private fun listDriveBackups() = withDrive { auth ->
        runTask(null) { driveBackups = backupManager.getDriveBackups(auth) }
    }

    /** Authorizes Drive's app folder, through Google's consent screen when it asks for one, then runs block. */
    private fun withDrive(block: (AuthorizationResult) -> Unit) {
        backupManager.getAuthorizationClient().authorize(backupManager.createAuthorizationRequest())
            .addOnSuccessListener { result ->
                if (result.hasResolution()) {
                    // hasResolution means a pending intent is present; the job waits in
                    // onAuthorized until the consent screen returns.
                    onAuthorized = block
                    authorization.launch(IntentSenderRequest.Builder(result.pendingIntent!!).build())
                } else {
                    // Already authorized: the job runs at once with this result.
                    block(result)
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, R.string.google_drive_auth_required, Toast.LENGTH_SHORT).show()
            }
    }

    /** Runs task behind the loading dialog, then tells how it ended: done, or the failure's message. */
    private fun runTask(doneMessage: Int?, task: suspend () -> Unit) {
        loading = true
        lifecycleScope.launch {
            // message is null only when the task succeeds and doneMessage is null.
            val message = try {
                task()
                doneMessage?.let { getString(it) }
            } catch (e: Exception) {
                // Any Exception ends here, so loading is reset on failure too; its message is
                // shown when it has one.
                e.message ?: getString(R.string.backup_failed)
            }
            loading = false
            message?.let { Toast.makeText(this@ActivityBackup, it, Toast.LENGTH_LONG).show() }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ActivityBackup::class.java))
        }
    }
}
