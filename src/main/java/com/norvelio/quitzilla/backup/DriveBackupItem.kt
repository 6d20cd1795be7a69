/*
 * Holds one backup file's id, name, creation millis and display name.
 */
package com.norvelio.quitzilla.backup

data class DriveBackupItem(
    val fileId: String,
    val fileName: String,
    val createdAtMillis: Long,
    val displayName: String
)
