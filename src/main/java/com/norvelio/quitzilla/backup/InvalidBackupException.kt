package com.norvelio.quitzilla.backup

/** Thrown when a backup is not valid. */
class InvalidBackupException(message: String, cause: Throwable? = null) : Exception(message, cause)
