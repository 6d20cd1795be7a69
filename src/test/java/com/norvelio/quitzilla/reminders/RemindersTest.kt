/*
 * Tests reminder alarms and notifications by taking the pending intents scheduled with the alarm
 * manager and delivering them by hand to the receivers. setUp makes WorkManager run work
 * synchronously, registers the content provider, stores one addiction quit just over two days ago
 * and waits for its 11 trophies. Tests filter alarm intents by action, then check notification 1
 * for progress, notification 2 for the quote, and trophy states. Older services are started
 * through Robolectric service controllers.
 */
package com.norvelio.quitzilla.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.addiction.Addiction
import app.addiction.Spending
import app.addiction.Trophy
import app.helpers.QuoteProvider
import app.reminders.AlarmScheduler
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.content.Provider
import com.norvelio.quitzilla.notifications.AlarmRebootReceiver
import com.norvelio.quitzilla.notifications.AlarmReceiver
import com.norvelio.quitzilla.notifications.AlarmToggleService
import com.norvelio.quitzilla.notifications.NotificationService
import com.norvelio.quitzilla.services.TrophyCheckService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AddictionTimer

/** The reminders: the alarms' own intents fired at the receivers, as the alarm manager does. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val day = 86_400_000L
    /**
     * Getters, so each use reads the current shadow of the system service.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private var id = 0L

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun achieved(trophyId: Int) =
        Trophy.TrophyStore.listByAddiction(context, id).first { it.trophyId == trophyId }.isAchieved

    private fun alarmIntents(action: String) =
        alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent }.filter { it.action == action }

    @Before
    fun setUp() {
        // With SynchronousExecutor, enqueued work runs immediately, so trophy rows appear without
        // real background threads.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Robolectric.setupContentProvider(Provider::class.java, "com.norvelio.quitzilla")
        // Two days and one minute before now, so the one-day milestone has passed and the
        // three-day one has not.
        id = Addiction.AddictionTable.insertAddiction(context, Addiction().apply { name = "Smoking"; quitDate = System.currentTimeMillis() - 2 * day - 60_000 })
        waitFor { Trophy.TrophyStore.listByAddiction(context, id)?.size == 11 }
    }

    @Test
    fun milestoneAlarmShowsProgressWhenOnAndUnlocksElapsedTrophies() {
        val alarm = alarmIntents("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS").first()
        assertEquals(id, alarm.getLongExtra("addictionId", -1))
        AlarmReceiver().onReceive(context, alarm)
        val shown = notifications.getNotification(1)
        // The shown title is whatever the alarm carried in its notificationTitle extra.
        assertEquals(alarm.getStringExtra("notificationTitle"), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(context.getString(R.string.msg_notification_progress), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(achieved(2))   // one day has passed
        assertFalse(achieved(3))  // three days have not

        // Clearing existing notifications first means the later null check proves that nothing new
        // was shown.
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        AddictionTimer(context).setNotificationsEnabled(false)
        AlarmReceiver().onReceive(context, alarm)
        // With notifications turned off, the same alarm shows nothing.
        assertNull(notifications.getNotification(1))
    }

    @Test
    fun progressAlarmsCountFromTheLatestSlipUp() {
        fun armed() = alarmIntents("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS").count { it.getLongExtra("addictionId", -1) == id }
        fun slipUp(ago: Long) = Spending().apply { addictionId = this@RemindersTest.id; timestamp = System.currentTimeMillis() - ago }
        Spending.SpendingStore.insert(context, slipUp(3_600_000))
        // The alarm count after a slip-up one hour ago is the baseline the later changes must
        // keep.
        val fromLatest = armed()
        // an earlier slip-up logged afterwards, and a renamed addiction, leave the one-day alarm set
        Spending.SpendingStore.insert(context, slipUp(day + day / 2))
        assertEquals(fromLatest, armed())
        Addiction.AddictionTable.updateAddiction(context, Addiction.AddictionTable.getAddiction(context, id).apply { name = "Cigarettes" })
        assertEquals(fromLatest, armed())
    }

    @Test
    fun quoteAlarmShowsTheDailyQuoteAndSetsTheNextOne() {
        AlarmScheduler.scheduleQuoteAlarm(context, true)
        val alarm = alarmIntents("com.norvelio.quitzilla.app.NOTIFICATION_QUOTE").single()
        AlarmScheduler.scheduleQuoteAlarm(context, false)
        // Scheduling with false removes the quote alarm set just before.
        assertTrue(alarmIntents(alarm.action!!).isEmpty())

        AlarmReceiver().onReceive(context, alarm)
        val quote = QuoteProvider.getDailyQuote(context)
        // The notification text joins the two parts of the day's quote with a newline and " - ".
        assertEquals(quote[0] + "\n - " + quote[1], notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Handling the alarm sets the next quote alarm again, even though it was cancelled above.
        assertEquals(1, alarmIntents(alarm.action!!).size)
    }

    @Test
    fun rebootReArmsEveryAddictionsAlarmsAndTheQuoteAlarm() {
        Addiction.AddictionTable.readAll(context.contentResolver.query(contract.AddictionContract.CONTENT_URI, null, null, null, null))
            .forEach { AlarmScheduler.cancelProgressAlarms(context, it.id) }
        // Cancelling progress alarms for every stored addiction leaves no alarms at all, since no
        // quote alarm is set in this test.
        assertTrue(alarms.scheduledAlarms.isEmpty())

        AlarmRebootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // After boot, the addiction has 10 progress alarms again, and one quote alarm is set as
        // well.
        assertEquals(10, alarmIntents("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS").count { it.getLongExtra("addictionId", -1) == id })
        assertEquals(1, alarmIntents("com.norvelio.quitzilla.app.NOTIFICATION_QUOTE").size)
    }

    @Test
    fun olderServicesDoTheirJobs() {
        Robolectric.buildService(TrophyCheckService::class.java, Intent().putExtra("addictionId", id)).create().startCommand(0, 1)
        // The service works through the stored trophies until the one-day trophy is marked as
        // earned.
        waitFor { achieved(2) }

        AlarmScheduler.cancelProgressAlarms(context, id)
        // The alarms are cleared first, so any progress alarm that appears comes from this service
        // start.
        Robolectric.buildService(AlarmToggleService::class.java, Intent().putExtra("actionForService", 60)).create().startCommand(0, 1)
        waitFor { alarmIntents("com.norvelio.quitzilla.app.NOTIFICATION_PROGRESS").isNotEmpty() }
        // a sticky service that the system starts again gets no intent
        assertEquals(android.app.Service.START_STICKY, Robolectric.buildService(AlarmToggleService::class.java).create().get().onStartCommand(null, 0, 2))

        Robolectric.buildService(NotificationService::class.java, Intent("showProgressUpdate").putExtra("notificationTitle", "3 days")).create().startCommand(0, 1)
        // The progress action shows notification 1 with the title from the extra; the quote action
        // shows notification 2 with the quote title string.
        waitFor { notifications.getNotification(1)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "3 days" }
        Robolectric.buildService(NotificationService::class.java, Intent("showQuoteOfTheDay")).create().startCommand(0, 2)
        waitFor { notifications.getNotification(2)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString() == context.getString(R.string.title_activity_main_quote) }
    }
}
