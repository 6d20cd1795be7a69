package com.norvelio.quitzilla.main

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.addiction.Addiction
import app.addiction.ui2.AddictionListAdapter
import contract.AddictionContract
import rater.AppSession
import app.helpers.QuoteProvider
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityAddictionCreation
import com.norvelio.quitzilla.activities.ActivityLauncher
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.activities.ActivityOverview
import com.norvelio.quitzilla.activities.ActivityPreferences
import com.norvelio.quitzilla.onboarding.ActivityOnboarding
import com.norvelio.quitzilla.premium.ActivityPremium
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.AddictionTimer

/** The launcher and the main list, driven as the launcher and the user drive them. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity
    private fun Intent.target() = component!!.className

    private fun launch(result: Int): ActivityLauncher {
        val launcher = Robolectric.buildActivity(ActivityLauncher::class.java).setup().get()
        val started = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(ActivityOnboarding::class.java.name, started.intent.target())
        shadowOf(launcher).receiveResult(started.intent, result, null)
        return launcher
    }

    private fun insert(name: String) = Addiction.AddictionTable.insertAddiction(context,
        Addiction().apply { this.name = name; quitDate = System.currentTimeMillis() - 90_000_000; color = 1; icon = 2003 })

    private fun main(items: Int): ActivityMain {
        val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!.childCount == items }
        return activity
    }

    private fun item(activity: ActivityMain, i: Int) = activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!.getChildAt(i)

    @Test
    fun launcherOpensTheOnboardingFirstAndThenTheList() {
        val cancelled = launch(Activity.RESULT_CANCELED)
        assertTrue(cancelled.isFinishing)
        assertTrue(AddictionTimer(context).isFirstLaunch)
        val done = launch(Activity.RESULT_OK)
        assertEquals(ActivityMain::class.java.name, done.next().target())
        assertFalse(AddictionTimer(context).isFirstLaunch)
        val later = Robolectric.buildActivity(ActivityLauncher::class.java).setup().get()
        assertEquals(ActivityMain::class.java.name, later.next().target())
    }

    @Test
    fun listShowsTheEmptyStateTheQuoteAndTheFabOpensTheWizard() {
        val activity = main(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEmptyState)!!.visibility)
        assertEquals(QuoteProvider.getDailyQuote(activity)[0], activity.findViewById<TextView>(R.id.tvQuote)!!.text.toString())
        activity.findViewById<View>(R.id.fab)!!.performClick()
        assertEquals(ActivityAddictionCreation::class.java.name, activity.next().target())
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(ActivityPreferences::class.java.name, activity.next().target())
        shadowOf(activity).clickMenuItem(R.id.action_getPremium)
        assertEquals(ActivityPremium::class.java.name, activity.next().target())
    }

    @Test
    fun itemsShowOpenTheOverviewAndDeleteWithUndo() {
        val smoking = insert("Smoking"); insert("Sugar")
        val activity = main(2)
        assertEquals("Smoking", item(activity, 0).findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertTrue(item(activity, 0).findViewById<TextView>(R.id.tv_time)!!.text.isNotEmpty())

        activity.findViewById<View>(R.id.fab)!!.performClick()
        assertEquals(context.getString(R.string.msg_max_addictions), ShadowToast.getTextOfLatestToast())
        assertEquals(ActivityPremium::class.java.name, activity.next().target())

        item(activity, 1).findViewById<View>(R.id.addictionCard)!!.performClick()
        val overview = activity.next()
        assertEquals(ActivityOverview::class.java.name, overview.target())
        assertEquals("Sugar", overview.getParcelableExtra<Addiction>("addictionItem")!!.name)

        // the item menu's "remove" (an AndroidX popup, which Robolectric doesn't track) calls this
        activity.onDelete(Addiction.AddictionTable.getAddiction(context, smoking))
        waitFor { item(activity, 1) == null }
        assertEquals(1, Addiction.AddictionTable.count(context))
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        waitFor { Addiction.AddictionTable.count(context) == 2 }
    }

    @Test
    fun dragKeepsTheOrderTheRaterActsAndTheQuoteAlarmIsSet() {
        insert("Smoking"); insert("Sugar")
        repeat(4) { AppSession.getInstance(context).onLaunch() } // the screen's own launch is the 5th
        val activity = main(2)
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!.adapter as AddictionListAdapter
        adapter.onItemMove(0, 1)
        adapter.updatePositions()
        assertEquals(listOf("Sugar", "Smoking"), context.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null,
            "positionInTheList ASC")!!.use { Addiction.AddictionTable.readAll(it) }.map { it.name })

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.raterContainer)!!.visibility)
        activity.findViewById<View>(R.id.btnRate)!!.performClick()
        assertEquals("market://details?id=" + context.packageName, activity.next().dataString)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.raterContainer)!!.visibility)
        assertTrue(shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .any { shadowOf(it.operation).savedIntent.action == "com.norvelio.quitzilla.app.NOTIFICATION_QUOTE" })
    }
}
