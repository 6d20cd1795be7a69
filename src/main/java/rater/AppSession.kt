/*
 * Keeps a launch count in the default shared preferences; onLaunch adds one and shouldShowRater
 * reads it, so every instance that getInstance makes works on the same stored count.
 */
package rater

import android.content.Context
import androidx.preference.PreferenceManager

/** Counts the app's launches; the rating prompt shows on every fifth one. */
class AppSession private constructor(context: Context) {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    fun onLaunch() = prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply()

    fun shouldShowRater(): Boolean {
        val launches = prefs.getInt(KEY_LAUNCHES, 0)
        // The first check keeps a count of 0 from matching; counts of 5 and 10 match, 6 does not.
        return launches > 0 && launches % LAUNCHES_PER_PROMPT == 0
    }

    companion object {
        private const val KEY_LAUNCHES = "rater_launches"
        private const val LAUNCHES_PER_PROMPT = 5

        @JvmStatic
        fun getInstance(context: Context) = AppSession(context.applicationContext)
    }
}
