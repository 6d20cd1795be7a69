/*
 * Renders the backup and restore screen with Compose: a scaffold with a back button, an intro and
 * premium section, and two full-width buttons that open option sheets. The screen keeps no state
 * of its own. The caller passes in which sheets are visible and gets visibility changes and chosen
 * actions back through callbacks. Free users are sent to onPremiumRequired instead of any sheet.
 * The restore confirmation dialog and the blocking progress dialog are public composables that
 * BackupScreen never calls itself.
 */
package com.norvelio.quitzilla.backup

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.norvelio.quitzilla.R
import theme.AppTheme
import utils.ViewUtils

/**
 * Bottom sheet offering the two backup destinations. It only lays out the options; BackupScreen
 * wraps each callback so the sheet is reported hidden before the action runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BackupOptionsSheet(
    onDismissRequest: () -> Unit,
    onBackupToDrive: () -> Unit,
    onBackupToFile: () -> Unit
) {
    // Colors are read from the theme here because OptionSheetContent takes them as plain
    // parameters rather than reading the theme.
    val textPrimary = MaterialTheme.colorScheme.onSurface
    val textSecondary = MaterialTheme.colorScheme.onSurfaceVariant

    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        OptionSheetContent(
            title = stringResource(R.string.dialog_title_choose_backup_destination),
            items = listOf(
                OptionItem(
                    title = stringResource(R.string.backup_restore_google_drive_title),
                    subtitle = stringResource(R.string.backup_restore_google_drive_subtitle),
                    onClick = onBackupToDrive
                ),
                OptionItem(
                    title = stringResource(R.string.backup_restore_file_title),
                    subtitle = stringResource(R.string.backup_restore_file_subtitle),
                    onClick = onBackupToFile
                )
            ),
            titleColor = textPrimary,
            subtitleColor = textSecondary
        )
    }
}

/**
 * Public entry point with hoisted sheet visibility. Tapping a main button calls the matching
 * visibility callback with true, and the sheet appears only once the caller recomposes with that
 * flag set. Dismissing a sheet reports false. With the default no-op visibility callbacks and
 * false flags, the buttons play feedback but no sheet ever opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupScreen(
    onBackPressed: () -> Unit,
    onBackupToDrive: () -> Unit,
    onBackupToFile: () -> Unit,
    onRestoreFromDrive: () -> Unit,
    onRestoreFromFile: () -> Unit,
    driveBackups: List<DriveBackupItem>? = null,
    onBackupSelected: ((String) -> Unit)? = null,
    onDriveSignIn: (() -> Unit)? = null,
    onDriveBackupsDismiss: () -> Unit = {},
    isPremium: Boolean = false,
    onPremiumRequired: () -> Unit = {},
    showBackupOptions: Boolean = false,
    showRestoreOptions: Boolean = false,
    onBackupOptionsVisibilityChange: (Boolean) -> Unit = {},
    onRestoreOptionsVisibilityChange: (Boolean) -> Unit = {}
) {
    // The view is captured once so every click handler below can pass it to the ViewUtils feedback
    // calls.
    val view = LocalView.current
    val backgroundColor = MaterialTheme.colorScheme.surface
    val textPrimary = MaterialTheme.colorScheme.onSurface

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.title_setting_backup_restore_fab),
                        color = textPrimary
                    )
                },
                navigationIcon = {
                    TextButton(onClick = {
                        ViewUtils.performClickFeedback(view)
                        onBackPressed()
                    }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
                            tint = textPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor)
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        BackupScreenContent(
            modifier = Modifier.padding(innerPadding),
            onBackupClick = {
                ViewUtils.performClickFeedback(view)
                onBackupOptionsVisibilityChange(true)
            },
            onRestoreClick = {
                ViewUtils.performClickFeedback(view)
                onRestoreOptionsVisibilityChange(true)
            },
            isPremium = isPremium,
            onPremiumRequired = onPremiumRequired
        )
    }

    // Bottom sheets triggered by state
    if (showBackupOptions) {
        // Each option first reports the sheet as hidden and then runs the action. The caller
        // therefore clears the flag before the backup starts; swapped, an action that shows its
        // own UI would begin while the flag is still true.
        BackupOptionsSheet(
            onDismissRequest = { onBackupOptionsVisibilityChange(false) },
            onBackupToDrive = {
                ViewUtils.performClickFeedback(view)
                onBackupOptionsVisibilityChange(false)
                onBackupToDrive()
            },
            onBackupToFile = {
                ViewUtils.performClickFeedback(view)
                onBackupOptionsVisibilityChange(false)
                onBackupToFile()
            }
        )
    }

    // This uses the same hide-then-act ordering as the backup sheet. The two checks are
    // independent, so if the caller sets both flags, both sheets are composed.
    if (showRestoreOptions) {
        RestoreOptionsSheet(
            onDismissRequest = { onRestoreOptionsVisibilityChange(false) },
            onRestoreFromDrive = {
                ViewUtils.performClickFeedback(view)
                onRestoreOptionsVisibilityChange(false)
                onRestoreFromDrive()
            },
            onRestoreFromFile = {
                ViewUtils.performClickFeedback(view)
                onRestoreOptionsVisibilityChange(false)
                onRestoreFromFile()
            }
        )
    }

    // The picker appears whenever all three values are non-null, and an empty list still shows the
    // sheet with only its heading. Selecting a row does not call onDriveBackupsDismiss. The sheet
    // stays until the caller nulls one of the three values; only swipe-down or an outside tap
    // reports dismissal.
    if (driveBackups != null && onBackupSelected != null && onDriveSignIn != null) {
        // The string passed to onBackupSelected is the item's id, not its displayed name.
        DriveBackupPickerSheet(
            backups = driveBackups,
            onBackupSelected = { fileId ->
                ViewUtils.performClickFeedback(view)
                onBackupSelected(fileId)
            },
            onDismissRequest = onDriveBackupsDismiss
        )
    }
}

/**
 * Body of the screen. Both buttons share one premium gate: with isPremium false, every tap goes to
 * onPremiumRequired and the backup or restore callback never fires. The layout is a column of
 * fixed spacers plus three weighted spacers that share the leftover height.
 */
@Composable
private fun BackupScreenContent(
    modifier: Modifier = Modifier,
    onBackupClick: () -> Unit,
    onRestoreClick: () -> Unit,
    isPremium: Boolean,
    onPremiumRequired: () -> Unit
) {
    val accentColor = MaterialTheme.colorScheme.primary
    val textPrimary = MaterialTheme.colorScheme.onSurface
    val textSecondary = MaterialTheme.colorScheme.onSurfaceVariant
    val dividerColor = MaterialTheme.colorScheme.outlineVariant

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.backup_restore_intro_title),
            color = textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.backup_restore_intro_description),
            color = textSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
        // This fixed 48dp gap is always kept, even on short screens where the weighted spacers
        // below shrink to nothing.
        Spacer(modifier = Modifier.height(48.dp))
        // The weights 1, 0.5 and 1 (this spacer, the one below the divider, and the one above the
        // buttons) split leftover height 2:1:2. With 250dp left over they get 100dp, 50dp and
        // 100dp, which pushes the buttons toward the bottom.
        Spacer(modifier = Modifier.weight(1f))
        HorizontalDivider(thickness = 1.dp, color = dividerColor)
        Spacer(modifier = Modifier.weight(0.5f))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Free users see a lock in front of the section title
            if (!isPremium) {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = accentColor
                )
                // This spacer exists only alongside the lock, so the premium user's title starts
                // flush left.
                Spacer(modifier = Modifier.width(12.dp))
            }
            Text(
                text = stringResource(R.string.backup_restore_premium_title),
                color = textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.backup_restore_premium_description),
            color = textSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
        Spacer(modifier = Modifier.weight(1f))

        Button(
            onClick = {
                if (isPremium) {
                    onBackupClick()
                } else {
                    // The free path never reaches onBackupClick, so the click feedback that
                    // BackupScreen attaches there is not played. onPremiumRequired alone decides
                    // what happens.
                    onPremiumRequired()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = MaterialTheme.shapes.large,
            colors = ButtonDefaults.buttonColors(containerColor = accentColor)
        ) {
            Text(text = stringResource(R.string.backup_restore_backup_button))
        }
        // 16dp separates the two buttons, and the 48dp after the restore button keeps them off the
        // bottom edge.
        Spacer(modifier = Modifier.height(16.dp))
        Button(
            onClick = {
                if (isPremium) {
                    onRestoreClick()
                } else {
                    onPremiumRequired()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = MaterialTheme.shapes.large,
            colors = ButtonDefaults.buttonColors(containerColor = accentColor)
        ) {
            Text(text = stringResource(R.string.backup_restore_restore_button))
        }
        Spacer(modifier = Modifier.height(48.dp))
    }
}

/**
 * Shared body for both option sheets: a bold title, then one full-width clickable row per
 * OptionItem in list order. An empty items list leaves only the title.
 */
@Composable
private fun OptionSheetContent(
    title: String,
    items: List<OptionItem>,
    titleColor: androidx.compose.ui.graphics.Color,
    subtitleColor: androidx.compose.ui.graphics.Color
) {
    // The padding calls add up: 16dp on every side, then 32dp more at the bottom, for a 48dp
    // bottom inset.
    Column(
        modifier = Modifier
            .padding(16.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // spacedBy adds 24dp after the title, and its own 8dp bottom padding makes the gap to the
        // first row 32dp.
        Text(
            text = title,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = titleColor,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // The click target is the whole Row, which fills the width, so a tap anywhere across the
        // sheet triggers item.onClick. The weighted Column lets long subtitles wrap instead of
        // running past the edge.
        items.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = item.onClick),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = item.title, fontSize = 16.sp, fontWeight = FontWeight.Medium, color = titleColor)
                    Text(text = item.subtitle, fontSize = 14.sp, color = subtitleColor)
                }
            }
        }
    }
}

/**
 * Restore counterpart of BackupOptionsSheet. It uses the same Drive and file titles, but its
 * subtitles come from restore-specific strings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RestoreOptionsSheet(
    onDismissRequest: () -> Unit,
    onRestoreFromDrive: () -> Unit,
    onRestoreFromFile: () -> Unit
) {
    val textPrimary = MaterialTheme.colorScheme.onSurface
    val textSecondary = MaterialTheme.colorScheme.onSurfaceVariant

    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        OptionSheetContent(
            title = stringResource(R.string.dialog_title_choose_restore_source),
            items = listOf(
                OptionItem(
                    title = stringResource(R.string.backup_restore_google_drive_title),
                    subtitle = stringResource(R.string.dialog_message_restore_from_google_drive),
                    onClick = onRestoreFromDrive
                ),
                OptionItem(
                    title = stringResource(R.string.backup_restore_file_title),
                    subtitle = stringResource(R.string.dialog_message_restore_from_file),
                    onClick = onRestoreFromFile
                )
            ),
            titleColor = textPrimary,
            subtitleColor = textSecondary
        )
    }
}

/**
 * Public confirmation dialog. Confirm plays success feedback and then calls onConfirm. Cancel,
 * back press and outside taps all go to onDismiss with no feedback. The dialog never hides itself,
 * so the caller must stop composing it after either callback.
 */
@Composable
fun RestoreConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val view = LocalView.current
    val backgroundColor = MaterialTheme.colorScheme.surface
    val accentColor = MaterialTheme.colorScheme.primary
    val textPrimary = MaterialTheme.colorScheme.onSurface
    val textSecondary = MaterialTheme.colorScheme.onSurfaceVariant

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                ViewUtils.performSuccessFeedback(view)
                onConfirm()
            }) {
                Text(text = stringResource(R.string.dialog_button_ok), color = accentColor)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(R.string.dialog_button_cancel), color = textSecondary)
            }
        },
        title = {
            Text(
                text = stringResource(R.string.dialog_title_restore_backup),
                color = textPrimary
            )
        },
        text = {
            Text(
                text = stringResource(R.string.dialog_message_restore_backup_warning),
                color = textSecondary
            )
        },
        containerColor = backgroundColor
    )
}

/**
 * Preview with no-op callbacks, so both buttons do nothing.
 */
@Composable
@Preview(showBackground = true)
private fun RestoreConfirmDialogPreview() {
    AppTheme {
        RestoreConfirmDialog(onConfirm = {}, onDismiss = {})
    }
}

/**
 * Blocking progress dialog. Its onDismissRequest is empty, so back press and outside taps do not
 * close it. It disappears only when the caller removes it from composition.
 */
@Composable
fun LoadingDialog() {
    val backgroundColor = MaterialTheme.colorScheme.surface
    val accentColor = MaterialTheme.colorScheme.primary

    Dialog(onDismissRequest = {}) {
        // A fixed 120dp square with the spinner centered on it, using the theme's medium shape for
        // its corners.
        Box(
            modifier = Modifier
                .size(120.dp)
                .background(backgroundColor, MaterialTheme.shapes.medium),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = accentColor,
                strokeWidth = 4.dp
            )
        }
    }
}

/**
 * Preview of the spinner dialog; it keeps the same non-dismissible behavior.
 */
@Composable
@Preview(showBackground = true)
private fun LoadingDialogPreview() {
    AppTheme {
        LoadingDialog()
    }
}

/**
 * These previews render BackupScreenContent alone, without the Scaffold, top bar or sheets. The
 * only visible difference from the premium preview is the lock icon.
 */
@Composable
@Preview(name = "Free User", showBackground = true)
private fun BackupScreenFreePreview() {
    AppTheme {
        BackupScreenContent(
            onBackupClick = {},
            onRestoreClick = {},
            isPremium = false,
            onPremiumRequired = {}
        )
    }
}

/**
 * The same content with isPremium true, so no lock is drawn; the buttons are no-ops either way.
 */
@Composable
@Preview(name = "Pro User", showBackground = true)
private fun BackupScreenPremiumPreview() {
    AppTheme {
        BackupScreenContent(
            onBackupClick = {},
            onRestoreClick = {},
            isPremium = true,
            onPremiumRequired = {}
        )
    }
}

/**
 * Lists Drive backups by displayName and hands back fileId on tap. It has no close button of its
 * own, and BackupScreen adds click feedback before forwarding the id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DriveBackupPickerSheet(
    backups: List<DriveBackupItem>,
    onBackupSelected: (String) -> Unit,
    onDismissRequest: () -> Unit
) {
    val textPrimary = MaterialTheme.colorScheme.onSurface

    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
        ) {
            Text(
                text = stringResource(R.string.backup_restore_pick_from_google_drive_text),
                color = textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // items is called without a key, so rows are identified by their position in the list.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The full-width Text is the tap target. Two backups with the same displayName
                // look identical but still return their own fileId.
                items(backups) { backup ->
                    Text(
                        text = backup.displayName,
                        color = textPrimary,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onBackupSelected(backup.fileId) }
                    )
                }
            }
        }
    }
}
