/*
 * Robolectric tests for ActivityOverview, opened with an addiction of a chosen type in the
 * "addictionItem" extra. They check how many tabs each type gets, the stats, calendar and future
 * savings on the overview tab, adding, editing and deleting usage events from the calendar,
 * sharing a progress image, and the shake-for-quote hint. Helpers find views by id and fail on
 * null, and flatten a view tree into its TextViews to find calendar day cells. Steps that open
 * dialogs run the main looper and then read ShadowDialog's latest dialog.
 */
package com.norvelio.quitzilla.overview

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.addiction.Addiction
import app.addiction.Spending
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityOverview
import com.norvelio.quitzilla.activities.ActivityUsageEventEdit
import com.norvelio.quitzilla.views.CustomViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** One addiction's overview, started as ActivityMain starts it: with the Addiction in "addictionItem". */
@RunWith(RobolectricTestRunner::class)
class OverviewTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Each call inserts a new addiction, quit 14 days ago, with 70 money and 1 hour of time per
     * day, and keeps the returned row id.
     */
    private fun addiction(type: Int): Addiction = Addiction().apply {
        name = "Smoking"; addictionType = type; color = 1001; icon = 2001
        quitDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)
        dailySpending = 70.0; dailyTimeSpending = TimeUnit.HOURS.toMillis(1)
        id = Addiction.AddictionTable.insertAddiction(context, this)
    }

    /**
     * Returns the controller after setup; most tests take the activity, while the shake test needs
     * only the hint dialog it opens.
     */
    private fun open(addiction: Addiction): ActivityController<ActivityOverview> =
        Robolectric.buildActivity(ActivityOverview::class.java,
            Intent(context, ActivityOverview::class.java).putExtra("addictionItem", addiction)).setup()

    private fun View.find(id: Int): View = findViewById<View>(id)!!
    private fun ActivityOverview.find(id: Int): View = findViewById<View>(id)!!
    private fun text(root: View, id: Int) = (root.find(id) as TextView).text.toString()
    private fun text(root: ActivityOverview, id: Int) = (root.find(id) as TextView).text.toString()

    /**
     * Walks the tree depth first and returns every TextView, so day cells can be found by their
     * text.
     */
    private fun allTexts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tapToday(activity: ActivityOverview) {
        val calendar = activity.find(R.id.calendarView)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        // Of the cells showing today's day number, only one with a click listener is tapped, so a
        // label with the same digits is skipped.
        allTexts(calendar).first { it.text.toString() == today && it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun saveEvent(intent: Intent, money: String) {
        // The editor is built from the intent the overview started, so it gets that intent's
        // extras.
        val editor = Robolectric.buildActivity(ActivityUsageEventEdit::class.java, intent).setup().get()
        (editor.findViewById<View>(R.id.et_spending) as TextView).text = money
        shadowOf(editor).clickMenuItem(R.id.menu_popup_save)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun eachTypeOpensWithItsTabs() {
        // Types 501 and 502 get five tabs and 503 gets four; the navigation bar and the pager
        // adapter must agree on the count.
        for ((type, tabs) in listOf(501 to 5, 502 to 5, 503 to 4)) {
            val activity = open(addiction(type)).get()
            assertEquals(tabs, (activity.find(R.id.bottom_navigation) as AHBottomNavigation).childCount)
            assertEquals(tabs, (activity.find(R.id.viewPager) as CustomViewPager).adapter!!.count)
            assertEquals("Smoking", activity.supportActionBar!!.title)
        }
    }

    @Test
    fun overviewTabShowsStatsCalendarAndFutureSavingsForMoneyAndTime() {
        val money = open(addiction(501)).get()
        assertTrue(text(money, R.id.tv_saved).startsWith("Saved: "))
        assertNotNull(money.findViewById<View>(R.id.calendarView))
        // Four future-savings rows, the first starting with "1 week: ".
        assertEquals(4, (money.find(R.id.futureSavingsContainer) as ViewGroup).childCount)
        assertTrue(allTexts(money.find(R.id.futureSavingsContainer))[0].text.contains("1 week: "))

        // Type 503 hides both savings texts and has no future-savings container.
        val event = open(addiction(503)).get()
        assertEquals(View.GONE, event.find(R.id.tv_futureSavings).visibility)
        assertEquals(View.GONE, event.find(R.id.tv_saved).visibility)
        assertNull(event.findViewById<View>(R.id.futureSavingsContainer))
    }

    @Test
    fun usageEventsAreAddedListedEditedAndDeletedFromTheCalendar() {
        val addiction = addiction(501)
        val activity = open(addiction).get()
        // an empty day opens the editor to add one
        tapToday(activity)
        // An empty day starts the editor with launchIntention 603; the edit path below uses 604.
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(603, add.getIntExtra("launchIntention", 0))
        saveEvent(add, "5")
        // The overview's spent text is refreshed with the saved amount.
        assertTrue(text(activity, R.id.tv_spent).contains("5"))

        // a day with events lists them; a row opens the event, whose Edit opens the editor
        tapToday(activity)
        val list = ShadowDialog.getLatestDialog()
        val rows = list.findViewById<View>(R.id.recyclerEvents) as RecyclerView
        assertEquals(1, rows.adapter!!.itemCount)
        // The dialog's RecyclerView is measured and laid out by hand so that its first row exists
        // as a child and can be clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).find(R.id.containerCard).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_editItem)!!.performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(604, edit.getIntExtra("launchIntention", 0))
        saveEvent(edit, "8")
        val today = CalendarFromNow()
        // listForDay is read for today from midnight; after the edit its only event holds 8.
        assertEquals(8.0, Spending.SpendingStore.listForDay(context, today, addiction.id)!![0].moneySpent, 0.0)
        assertTrue(text(activity, R.id.tv_spent).contains("8"))

        tapToday(activity)
        val rows2 = ShadowDialog.getLatestDialog().findViewById<View>(R.id.recyclerEvents) as RecyclerView
        rows2.measure(0, 0); rows2.layout(0, 0, 1000, 1000)
        rows2.getChildAt(0).find(R.id.containerCard).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_deleteItem)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With its only event deleted, listForDay gives null for the day and the spent text shows
        // 0.
        assertNull(Spending.SpendingStore.listForDay(context, today, addiction.id))
        assertTrue(text(activity, R.id.tv_spent).contains("0"))
    }

    /**
     * Today at 00:00:00.000 in the default time zone, the day key listForDay is asked for.
     */
    private fun CalendarFromNow(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun sharingSendsAnImageOfTheProgressCard() {
        val activity = open(addiction(501)).get()
        shadowOf(activity).clickMenuItem(R.id.action_share_progress)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnShareProgress)!!.performClick()
        // The share button starts a chooser whose wrapped intent sends one PNG.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val image = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.norvelio.quitzilla.fileprovider", image.authority)
        // The image is a non-empty file in the cache's "shared" folder, named by the URI's last
        // segment.
        assertTrue(java.io.File(context.cacheDir, "shared/" + image.lastPathSegment).length() > 0)
    }

    @Test
    fun aShakeShowsAQuoteAndTheFreeUsersHintSavesItsFlag() {
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val shadowSensors: ShadowSensorManager = shadowOf(sensors)
        // An accelerometer is added before the overview opens, so the screen can register a
        // listener on it.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        open(addiction(501))
        // Opening the overview shows the shake hint as its latest dialog; its positive button
        // stores the discovered flag.
        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.msg_shake_for_quote), text(hint.window!!.decorView!!, R.id.text))
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isTheShakeQuoteDiscovered", false))

        val shake = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!)
            .setValues(floatArrayOf(40f, 0f, 0f)).setTimestamp(1).build()
        shadowSensors.sendSensorEventToListeners(shake)
        val quote = ShadowDialog.getLatestDialog()
        assertTrue(text(quote.window!!.decorView!!, R.id.tv_quote).isNotEmpty())
        // A second shake while the quote is showing opens no new dialog: the latest dialog is
        // still the same one.
        shadowSensors.sendSensorEventToListeners(shake)
        assertTrue(quote === ShadowDialog.getLatestDialog())
    }
}
