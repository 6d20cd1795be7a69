/*
 * Opens the preferences activity under Robolectric and drives its SettingsFragment as a user
 * would: it flips the progress and quote switches, picks a currency and chooses a theme in a
 * dialog. After each change it reads the result back from the place the rest of the app reads it.
 * Those places are AddictionTimer, the scheduled alarms, CurrencyFormatter and the preference
 * summary.
 */
package com.norvelio.quitzilla.settings

import android.app.AlarmManager
import android.content.DialogInterface
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import app.addiction.ui.SettingsFragment
import app.helpers.CurrencyFormatter
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import utils.AddictionTimer

/** The settings screen as the main screen's menu opens it: each setting shows, changes and is followed. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun settingsChangeWhatTheAppReads() {
        val activity = Robolectric.buildActivity(ActivityPreferences::class.java).setup().get()
        // The fragment is looked up in R.id.container; the cast fails if that container holds a
        // different fragment.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
        val settings = AddictionTimer(activity)
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Counts only the pending alarms whose intent action is the quote notification's, so other
        // alarms the app schedules never change the count.
        fun quoteAlarms() = alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.action == "com.norvelio.quitzilla.app.NOTIFICATION_QUOTE" }

        fragment.findPreference<SwitchPreferenceCompat>("notifications_progress")!!.performClick()
        assertFalse(settings.isProgressNotificationEnabled)
        val quote = fragment.findPreference<SwitchPreferenceCompat>("notifications_motivation")!!
        quote.performClick()
        assertFalse(settings.isQuoteNotificationEnabled)
        // Turning the quote switch off must also cancel its alarm, and turning it on again must
        // leave exactly one: the count goes 0, then 1, never 2.
        assertEquals(0, quoteAlarms())
        quote.performClick()
        assertTrue(settings.isQuoteNotificationEnabled)
        assertEquals(1, quoteAlarms())

        val currency = fragment.findPreference<ListPreference>("currency_code")!!
        // callChangeListener only runs the listener and stores nothing, so the value is set by
        // hand right after, as a click on a list entry would do both.
        currency.callChangeListener("EUR"); currency.value = "EUR"
        assertEquals(settings.currencySymbol, currency.summary)
        // A price of 3.0 formatted after the change must carry the euro sign, so the formatter
        // reads the same stored currency as the summary.
        assertTrue(CurrencyFormatter.formatPrice(activity, 3.0).contains("€"))

        fragment.findPreference<androidx.preference.Preference>("pref_key_app_theme")!!.performClick()
        // The theme preference opens an AlertDialog; ShadowDialog returns the one shown last.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog.findViewById<ImageView>(R.id.sign_light)!!.drawable)
        // Tapping the dark option moves the tick before anything is saved: the light sign's
        // drawable is cleared and the dark one's is set.
        dialog.findViewById<android.view.View>(R.id.btn_dark)!!.performClick()
        assertNull(dialog.findViewById<ImageView>(R.id.sign_light)!!.drawable)
        assertNotNull(dialog.findViewById<ImageView>(R.id.sign_dark)!!.drawable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Drains the main looper so that any work posted by the positive button runs before the
        // stored theme and the summary are read.
        shadowOf(Looper.getMainLooper()).idle()
        // 2 is the stored theme value expected after choosing dark.
        assertEquals(2, settings.appTheme)
        assertEquals(activity.getString(R.string.label_theme_dark), fragment.findPreference<androidx.preference.Preference>("pref_key_app_theme")!!.summary)
    }
}
