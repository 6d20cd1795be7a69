// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which reports to
// Google's servers and needs the google-services configuration. It keeps what the app reports, in
// order, and writes it to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /** The non-fatal exceptions recorded so far. */
    val exceptions = mutableListOf<Throwable>()

    /** The log lines written so far. */
    val logs = mutableListOf<String>()

    fun recordException(throwable: Throwable) {
        exceptions += throwable
        Log.w("FirebaseCrashlytics", "non-fatal", throwable)
    }

    fun log(message: String) {
        logs += message
        Log.i("FirebaseCrashlytics", message)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
