/*
 * Maps a list index to a content type by passing items[index] to contentType, so an out-of-range
 * index throws before contentType runs.
 */
package com.norvelio.quitzilla.backup

class DriveBackupContentTypeLambda(
    private val contentType: (DriveBackupItem) -> Any?,
    private val items: List<DriveBackupItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
