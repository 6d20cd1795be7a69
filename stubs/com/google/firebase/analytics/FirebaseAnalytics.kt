// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which reports to Google's
// servers and needs the google-services configuration. It keeps what the app reports, in order, and
// writes it to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** The events logged so far: name and parameters. */
    val events = mutableListOf<Pair<String, Bundle?>>()

    /** The user properties set so far. */
    val userProperties = mutableMapOf<String, String?>()

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
        Log.i("FirebaseAnalytics", "event $name $params")
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
        Log.i("FirebaseAnalytics", "user property $name=$value")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
