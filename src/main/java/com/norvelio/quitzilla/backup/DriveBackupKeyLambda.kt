/*
 * Maps a list index to a key by passing items[index] to key, so an out-of-range index throws
 * before key runs.
 */
package com.norvelio.quitzilla.backup

class DriveBackupKeyLambda(
    private val key: (DriveBackupItem) -> Any?,
    private val items: List<DriveBackupItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
