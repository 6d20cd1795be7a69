/*
 * Checks what the theme and promotion settings do once a fresh Robolectric activity starts. A
 * saved theme must become AppCompat's default night mode when the next screen is set up. The main
 * toolbar title must keep at least a 3:1 contrast against the app bar through dark, light and dark
 * again. A promoted app row must open its store page. The before and after hooks keep one test's
 * night mode from reaching the next.
 */
package com.norvelio.quitzilla.settings

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.shape.MaterialShapeDrawable
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.activities.ActivityPreferences
import org.junit.Assert.assertTrue
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceViewHolder
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.BaseActivity
import com.norvelio.quitzilla.views.PromoAppItem
import com.norvelio.quitzilla.views.PromoAppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AddictionTimer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * AppCompat recreates every screen that it still counts as open when the night mode changes, and Robolectric
     * leaves earlier tests' screens open: this test forgets them first and puts the default mode back after.
     */
    private fun forgetOpenScreens() = (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
        .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

    @Before
    fun before() = forgetOpenScreens()

    @After
    fun after() {
        forgetOpenScreens()
        // Restoring MODE_NIGHT_NO matters because the first test asserts that mode before any
        // theme is saved.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun savedThemeIsAppliedByTheNextScreen() {
        val first = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // With no theme saved yet, setting up a BaseActivity leaves the default mode at
        // MODE_NIGHT_NO, the value the After hook restores.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        AddictionTimer(first).setAppTheme(2)
        // The saved value is applied when a BaseActivity is set up, so a second one is built to
        // read theme 2 and switch the default to MODE_NIGHT_YES.
        Robolectric.buildActivity(BaseActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theMainTitleIsReadableInBothThemes() {
        fun assertReadable(main: ActivityMain) {
            val bar = main.findViewById<ViewGroup>(R.id.toolbar)!!
            // The title is the toolbar's only TextView child whose text equals the activity title;
            // single throws if there are none or several.
            val title = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>().single { it.text == main.title }
            // The app bar background must be a MaterialShapeDrawable with a fill colour, and that
            // colour's default state is the one compared.
            val background = (main.findViewById<View>(R.id.appBarLayout)!!.background as MaterialShapeDrawable).fillColor!!.defaultColor
            assertTrue(ColorUtils.calculateContrast(title.currentTextColor, background) >= 3.0)
        }
        // Dark, light, then dark again, each chosen in the settings and applied by the next screen.
        val timer = AddictionTimer(ApplicationProvider.getApplicationContext())
        timer.setAppTheme(2)
        assertReadable(Robolectric.buildActivity(ActivityMain::class.java).setup().get())
        timer.setAppTheme(1)
        // This main screen is kept and checked again below, after the theme has changed back to
        // dark while it stays open.
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup()
        assertReadable(main.get())
        timer.setAppTheme(2)
        // Setting up the preferences screen after saving theme 2 changes the night mode. Idling
        // the looper lets the pending recreation run, and then the screen kept above must still
        // read well.
        Robolectric.buildActivity(ActivityPreferences::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertReadable(main.get())
    }

    @Test
    fun promotedAppOpensItsStorePage() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.preference_promo_apps, null)
        // createInstanceForTests wraps the inflated layout so the preference can bind its rows
        // without a RecyclerView.
        PromoAppPreference(activity).onBindViewHolder(PreferenceViewHolder.createInstanceForTests(view))
        val item = view.findViewById<PromoAppItem>(R.id.promoApp_2)!!
        assertEquals(activity.getString(R.string.promoter_appName_2), item.findViewById<TextView>(R.id.tvName)!!.text)
        // A click on the row's root must start an activity whose data is the market link for that
        // app; nextStartedActivity returns the intent that was started.
        item.findViewById<android.view.View>(R.id.rootView)!!.performClick()
        assertEquals("market://details?id=com.norvelio.quitsmoking", shadowOf(activity).nextStartedActivity.dataString)
    }
}
