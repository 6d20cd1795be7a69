/*
 * A key function that returns null for every DriveBackupItem; its Nothing? return type allows no
 * other value.
 */
package com.norvelio.quitzilla.backup

object DriveBackupNoKey : Function1<DriveBackupItem, Nothing?> {
    override fun invoke(item: DriveBackupItem): Nothing? = null
}
