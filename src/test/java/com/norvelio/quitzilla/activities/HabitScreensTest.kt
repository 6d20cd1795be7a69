/*
 * Robolectric tests of the habit screens, each opened through its own start() and checked against
 * the rows the repository stores. setUp resets the store and WorkManager and saves a habit quit
 * two days ago at 5.0 a day; tearDown closes every scenario opened by launch() and clears premium.
 * launch() captures the intent start() would send and launches it with ActivityScenario. Dialogs
 * and lists are driven through pickListItem, confirmTextDialog and pickDate. Because the store
 * answers on its own threads, checks on stored data go through waitFor, which alternates idle() of
 * the main looper and Compose with short real sleeps. setPremium switches the entitlement that
 * gates colour, personal goals and adding affirmations.
 */
package com.norvelio.quitzilla.activities

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import billing.BillingManager
import affirmations.AffirmationsAdapter
import com.google.android.material.R as MaterialR
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.premium.ActivityPremium
import com.norvelio.quitzilla.database.closeRoomStore
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PeriodType
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import entity.Affirmation
import kotlinx.coroutines.runBlocking
import model.CounterStyle
import model.Goal
import model.Habit
import model.HabitIcon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Each habit screen started through its start(), on a habit saved through the repository. */
@RunWith(RobolectricTestRunner::class)
class HabitScreensTest {

    /**
     * An empty rule starts no activity; it searches whatever Compose roots the scenarios have
     * opened.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Read on each use rather than captured once.
     */
    private val repo get() = App.repository
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L
    private lateinit var habit: Habit
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    @Before
    fun setUp() {
        closeRoomStore()
        // With a SynchronousExecutor, enqueued work runs on the calling thread and finishes before
        // the enqueue returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // A quit date two days back gives the "2d 0h 0m" counter checked in counterStylePicker, as
        // long as the test reaches that check within a minute.
        val h = Habit(name = "Smoking", quitDate = System.currentTimeMillis() - 2 * day, dailyMoneySpending = 5.0)
        // saveHabit's result becomes the id, so screens and queries below use the stored row.
        habit = h.copy(id = runBlocking { repo.saveHabit(h) })
    }

    @After
    fun tearDown() {
        // A screen left open would stay among the compose roots that later tests search.
        scenarios.forEach { it.close() }
        // Premium is global billing state, so it is reset for the next test.
        setPremium(false)
        closeRoomStore()
    }

    @Test
    fun habitSettings() {
        val settings = launch<ActivityHabitSettings> { ActivityHabitSettings.start(it, habit) }
        val activity = settings.get()
        compose.onNodeWithText("Smoking").assertExists()
        // A free user's colour goes to the premium screen and changes nothing.
        compose.onNodeWithText("Colour").performClick()
        assertStarted<ActivityPremium>(activity)
        // The style picked on the picker shows when the settings come back, and later saves keep it.
        compose.onNodeWithText("Counter style").performClick()
        // Reading the started intent removes it, so it is kept here and launched by hand.
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityCounterStylePicker::class.java.name, picker.component!!.className)
        // Stops settings as if the picker covered it; going back to RESUMED afterwards must show
        // the style picked there.
        settings.moveToState(Lifecycle.State.CREATED)
        // use closes the picker at the end of the block, so later node searches do not see it.
        ActivityScenario.launch<ActivityCounterStylePicker>(picker).use {
            compose.onNodeWithText("Pick more").performClick()
            // The list position is the enum ordinal.
            pickListItem(CounterStyle.HOURS.ordinal)
            waitFor { stored().counterStyle == CounterStyle.HOURS }
        }
        settings.moveToState(Lifecycle.State.RESUMED)
        waitFor { compose.onAllNodesWithText("HOURS").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Icon").performClick()
        pickListItem(HabitIcon.ALCOHOL.ordinal)
        waitFor { stored().icon == HabitIcon.ALCOHOL }
        compose.onNodeWithText("Name").performClick()
        confirmTextDialog("Vaping")
        waitFor { stored().name == "Vaping" }
        // The colour is still the original because the free click only opened the premium screen.
        assertEquals(listOf(habit.color, CounterStyle.HOURS), listOf(stored().color, stored().counterStyle))
        // With the entitlement active, the same Colour click opens the colour list instead of the
        // premium screen.
        setPremium(true)
        compose.onNodeWithText("Colour").performClick()
        pickListItem(model.HabitAppearance.TEAL.ordinal)
        waitFor { stored().color == model.HabitAppearance.TEAL }
    }

    @Test
    fun counterStylePicker() {
        launch<ActivityCounterStylePicker> { ActivityCounterStylePicker.start(it, habit) }
        // Two days since the quit date, in the default style of days, hours and minutes.
        compose.onNodeWithText("2d 0h 0m").assertExists()
        compose.onNodeWithText("DAYS").performClick()
        waitFor { stored().counterStyle == CounterStyle.DAYS }
        compose.onNodeWithText("2d").assertExists()
        compose.onNodeWithText("Pick more").performClick()
        pickListItem(CounterStyle.HOURS.ordinal)
        waitFor { stored().counterStyle == CounterStyle.HOURS }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun metricEditorRefusesInvalidInputAndSavesPerDay() {
        // EditType.MONEY edits dailyMoneySpending, which shows as "5" from setUp.
        val scenario = launch<ActivityHabitMetricEditor> { ActivityHabitMetricEditor.start(it, habit, EditType.MONEY) }
        // On a 360 dp wide phone each period chip keeps its label on one line, as wide as it needs.
        val labels = listOf("Per day", "Per week", "Per month", "Per year").map { compose.onNodeWithText(it).fetchSemanticsNode().size }
        assertTrue(labels.all { it.height == labels[0].height && it.width > it.height })
        // Text that is not a number is refused with the error below, and nothing is saved.
        compose.onNodeWithText("5").performTextReplacement("abc")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Enter a number of zero or more").assertExists()
        compose.onNodeWithText("abc").performTextReplacement("70")
        // 70 per week is stored per day: 70 / 7 = 10.0.
        compose.onNodeWithText("Per week").performClick()
        compose.onNodeWithText("Save").performClick()
        val activity = scenario.get()
        // Save also finishes the screen.
        waitFor { stored().dailyMoneySpending == 10.0 && activity.isFinishing }
    }

    @Test
    fun goalsForceDeleteAndCreate() {
        runBlocking {
            // The habit was quit two days ago, so "One day" is already reached and "One week" (7
            // days) is the shortest goal still ahead.
            repo.saveGoal(Goal(habitId = habit.id, name = "One day", durationMs = day, hexColor = "#F44336"))
            repo.saveGoal(Goal(habitId = habit.id, name = "One week", durationMs = 7 * day, hexColor = "#FFC107"))
            repo.saveGoal(Goal(habitId = habit.id, name = "Mine", durationMs = 9 * day, hexColor = "#3F51B5", isPersonal = true))
        }
        val scenario = launch<ActivityGoals> { ActivityGoals.start(it, habit) }
        // The shortest goal not yet reached is the current one.
        compose.onNodeWithText("One week", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Current goal", useUnmergedTree = true).assertExists()
        // The first toggleable node is taken to be One day's; the wait below checks the result by
        // name.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        waitFor { goals().first { it.name == "One day" }.isForceCurrent }
        // Making a goal current sets the habit's goal alarms again.
        waitFor { alarms().isNotEmpty() }
        // Deleting under the personal goals removes the only goal saved with isPersonal.
        compose.onNodeWithText("Personal goals").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitFor { goals().none { it.isPersonal } }
        compose.onNodeWithText("New goal").performClick()
        scenario.onActivity { assertStarted<ActivityGoalCreation>(it) }
    }

    @Test
    fun goalCreationRefusesThePastGatesFreeUsersAndSchedulesTheAlarm() {
        val scenario = launch<ActivityGoalCreation> { ActivityGoalCreation.start(it, habit) }
        val today = Calendar.getInstance()
        // Today at the time picker's preselected current minute is already past, so the screen
        // answers with a snackbar.
        pickDate(scenario, today)
        // The time picker opens on the current minute, which is already past.
        scenario.onActivity { activity ->
            activity.findViewById<TextView>(MaterialR.id.snackbar_text)!!.let {
                assertEquals(activity.getString(R.string.goal_fill_error), it.text.toString())
            }
        }
        // apply changes today itself, so it now holds tomorrow's date.
        pickDate(scenario, today.apply { add(Calendar.DAY_OF_MONTH, 1) })
        // A free user's save opens a prompt whose button leads to the premium screen, and nothing
        // is stored.
        compose.onNodeWithText("Save (Premium)").performClick()
        compose.onNodeWithText("Get Premium").performClick()
        scenario.onActivity { assertStarted<ActivityPremium>(it) }
        assertTrue(goals().isEmpty())

        setPremium(true)
        compose.onNodeWithText("Save (Premium)").performClick()
        waitFor { goals().size == 1 }
        val goal = goals().single()
        assertTrue(goal.isPersonal)
        val activity = scenario.get()
        waitFor { alarms().size == 1 && activity.isFinishing }
        val alarm = alarms().single()
        assertEquals(habit.quitDate + goal.durationMs, alarm.triggerAtTime)
        // savedIntent is the intent the PendingIntent was built with, so it can be delivered by
        // hand below.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals("com.norvelio.quitzilla.notifications.AlarmReceiver", fired.component!!.className)
        assertEquals(goal.name, fired.getStringExtra("notificationTitle"))
        // When it fires, the existing receiver shows it as a progress notification.
        com.norvelio.quitzilla.notifications.AlarmReceiver().onReceive(context, fired)
        // The receiver is expected to post the notification with id 1.
        val shown = shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).getNotification(1)
        assertEquals(goal.name, shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun affirmations() {
        // listPosition follows list order: 0, 1, 2.
        runBlocking { listOf("One", "Two", "Three").forEachIndexed { i, t -> repo.saveAffirmation(Affirmation(habitId = habit.id, text = t, listPosition = i)) } }
        val scenario = launch<ActivityAffirmations> { ActivityAffirmations.start(it, habit) }
        scenario.onActivity { assertEquals(3, recycler(it).adapter!!.itemCount) }
        // A free user's add opens the premium prompt, which leads to the premium screen.
        scenario.onActivity { it.findViewById<View>(R.id.fab)!!.performClick() }
        compose.onNodeWithText("Get Premium").performClick()
        scenario.onActivity { assertStarted<ActivityPremium>(it) }

        setPremium(true)
        scenario.onActivity { it.findViewById<View>(R.id.fab)!!.performClick() }
        // Whitespace-only text is refused: the same dialog stays open and its input layout shows
        // "Required".
        confirmTextDialog("  ")
        assertEquals("Required", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.inputLayout)!!.error)
        confirmTextDialog("Four")
        // The new affirmation is added at the end.
        waitFor { texts() == listOf("One", "Two", "Three", "Four") }
        // Tapping a row opens its edit dialog; "First" replaces "One".
        scenario.onActivity { recycler(it).findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        confirmTextDialog("First")
        val adapter = recycler(scenario.get()).adapter as AffirmationsAdapter
        waitFor { adapter.currentList.first().text == "First" }
        // Swaps the first two rows in the adapter; after the drop the store holds the new order,
        // so "First" follows "Two".
        adapter.onItemMove(0, 1)
        adapter.onItemDropped()
        waitFor { texts() == listOf("Two", "First", "Three", "Four") }
        // From four rows, two deletes succeed (4 → 3 → 2) and the third is refused.
        repeat(3) { deleteFirst(scenario) }
        // With two left, the delete was refused with its message.
        assertEquals(2, texts().size)
        assertEquals(context.getString(R.string.affirmation_min_two), ShadowToast.getTextOfLatestToast())
    }

    private fun deleteFirst(scenario: ActivityScenario<ActivityAffirmations>) {
        val before = texts().size
        // The list shows the store's rows before one of them is picked.
        waitFor { recycler(scenario.get()).adapter!!.itemCount == before }
        // Clicking btn_more on row 0 opens a popup; its list item 1 is the delete entry.
        scenario.onActivity { recycler(it).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_more)!!.performClick() }
        idle()
        // The popup is found as the application's latest popup window, and listView() finds its
        // ListView.
        val popup = shadowOf(context as android.app.Application).latestPopupWindow!!.contentView!!
        shadowOf(popup.listView()!!).performItemClick(1)
        idle()
        // At two rows or fewer no confirm dialog appears, because the delete is refused, so the
        // wait for a shorter list is skipped.
        if (before <= 2) return
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { texts().size == before - 1 }
        idle()
    }

    /** The list, laid out so that its rows exist. */
    private fun recycler(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerAffirmations)!!.apply {
        // A fixed 1080x1920 px measure and layout creates the row views;
        // findViewHolderForAdapterPosition returns null for rows that were not laid out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Reads the stored order, not the adapter's.
     */
    private fun texts() = runBlocking { repo.getAffirmations(habit.id) }.map { it.text }

    private fun pickDate(scenario: ActivityScenario<ActivityGoalCreation>, date: Calendar) {
        compose.onNodeWithText("Pick a date").performClick()
        idle()
        scenario.onActivity {
            // The listener is called directly with year, 0-based month and day of month, as
            // Calendar returns them.
            val picker = it.supportFragmentManager.findFragmentByTag("TAG_datePicker") as DatePickerDialog
            picker.onDateSetListener.onDateSet(picker, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            picker.dismiss()
        }
        idle()
        scenario.onActivity {
            // Setting the date opens the time picker fragment; its OK button accepts the
            // preselected time.
            val time = it.supportFragmentManager.findFragmentByTag("TAG_goalCreationTime") as androidx.fragment.app.DialogFragment
            time.dialog!!.findViewById<View>(MaterialR.id.material_timepicker_ok_button)!!.performClick()
        }
        idle()
    }

    /**
     * !! fails the test if the habit row is gone.
     */
    private fun stored() = runBlocking { repo.getHabit(habit.id)!! }

    private fun goals() = runBlocking { repo.getGoals(habit.id) }

    private fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /**
     * start receives a ContextWrapper whose startActivity only records the intent, so nothing
     * really starts. The recorded intent is then launched as a scenario and kept for tearDown. If
     * start never calls startActivity, started!! throws.
     */
    private inline fun <reified A : Activity> launch(start: (Context) -> Unit): ActivityScenario<A> {
        var started: Intent? = null
        start(object : ContextWrapper(context) {
            override fun startActivity(intent: Intent) {
                started = intent
            }
        })
        return ActivityScenario.launch<A>(started!!).also { scenarios += it; idle() }
    }

    /**
     * Reading the next started intent removes it, so each assertStarted needs a start of its own.
     */
    private inline fun <reified A : Activity> assertStarted(activity: Activity) {
        assertEquals(A::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * position indexes the list of the latest dialog.
     */
    private fun pickListItem(position: Int) {
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(list).performItemClick(position)
        idle()
    }

    /**
     * Uses the first EditText found depth first in the dialog's view tree.
     */
    private fun confirmTextDialog(text: String) {
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editText()!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Depth-first search for the first ListView at or below this view; null if there is none.
     */
    private fun View.listView(): android.widget.ListView? = this as? android.widget.ListView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).listView() } }

    /**
     * Under Robolectric onActivity runs the block on the main thread before returning, so activity
     * is already set.
     */
    private fun <A : Activity> ActivityScenario<A>.get(): A {
        var activity: A? = null
        onActivity { activity = it }
        return activity!!
    }

    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    /** Runs the main looper until the condition holds: the store answers on its own threads. */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 200 tries with 25 ms sleeps, so about 5 s of real time plus idling before the test
        // fails.
        repeat(200) {
            idle()
            if (condition()) return
            // A real sleep lets the store's own threads finish work that the main looper does not
            // run.
            Thread.sleep(25)
        }
        throw AssertionError("Condition still not satisfied")
    }

    private fun idle() {
        // Runs the main looper's queued tasks, then waits until Compose is idle.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /**
     * An active "premium" entitlement makes the user premium; an empty map makes the user free.
     */
    private fun setPremium(paid: Boolean) = BillingManager.updateCustomerInfo(
        CustomerInfo(EntitlementInfos(if (paid) mapOf("premium" to EntitlementInfo("premium", true, PeriodType.NORMAL)) else emptyMap()))
    )
}
