/*
 * Holds shared composable lambdas: two styled text labels for RowScope slots such as button
 * contents, plus parameterless composables that render BackupScreen in both sign-in states,
 * RestoreConfirmDialog and LoadingDialog with empty callbacks. Each is a val on an object, created
 * once, so every caller gets the same lambda instance. Label text is read from string resources
 * during composition, so it follows the current locale.
 */
package com.norvelio.quitzilla.backup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norvelio.quitzilla.R

/**
 * Members are internal, so only code in this module can reference them; none takes parameters, so
 * each one's output is fixed where it is declared.
 */
internal object ComposableSingletons {
    // Button labels
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.google_drive_auth_required),
            fontSize = 16.sp,
            color = Color.Unspecified,
            fontWeight = FontWeight.Medium,
        )
    }

    /**
     * Same 16sp medium styling as lambda_1, differing only in the string resource;
     * Color.Unspecified lets the text take its colour from the enclosing style or content colour,
     * such as a button's.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.backup_upload_success),
            fontSize = 16.sp,
            color = Color.Unspecified,
            fontWeight = FontWeight.Medium,
        )
    }

    // Backup screen preview, not signed in
    internal val lambda_3: @Composable () -> Unit = {
        val lambda1 = remember {
            { ->
            }
        }
        val lambda2 = remember {
            { ->
            }
        }
        val lambda3 = remember {
            { ->
            }
        }
        val lambda4 = remember {
            { ->
            }
        }
        val lambda5 = remember {
            { ->
            }
        }
        BackupScreen(
            onConnectToDriveClicked = lambda1,
            onSignOutClicked = lambda2,
            onCreateBackupClicked = lambda3,
            onRestoreBackupClicked = lambda4,
            onCrashSyncClicked = lambda5,
            isSignedIn = false,
        )
    }

    // Backup screen preview, signed in
    internal val lambda_4: @Composable () -> Unit = {
        val lambda1 = remember {
            { ->
            }
        }
        val lambda2 = remember {
            { ->
            }
        }
        val lambda3 = remember {
            { ->
            }
        }
        val lambda4 = remember {
            { ->
            }
        }
        val lambda5 = remember {
            { ->
            }
        }
        BackupScreen(
            onConnectToDriveClicked = lambda1,
            onSignOutClicked = lambda2,
            onCreateBackupClicked = lambda3,
            onRestoreBackupClicked = lambda4,
            onCrashSyncClicked = lambda5,
            isSignedIn = true,
        )
    }

    /**
     * Renders RestoreConfirmDialog with remembered empty lambdas, so confirming or dismissing does
     * nothing; remember keeps the same lambda instances across recompositions.
     */
    internal val lambda_5: @Composable () -> Unit = {
        val lambda1 = remember {
            { ->
            }
        }
        val lambda2 = remember {
            { ->
            }
        }
        RestoreConfirmDialog(
            onConfirm = lambda1,
            onDismiss = lambda2,
        )
    }

    /**
     * Wraps LoadingDialog in a stored composable value, so it can be passed wherever a
     * parameterless composable is expected.
     */
    internal val lambda_6: @Composable () -> Unit = {
        LoadingDialog()
    }
}
