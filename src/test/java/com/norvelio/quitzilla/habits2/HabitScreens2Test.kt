/*
 * Drives the diary, diary-entry, current-balance, statistic-charts and potential-savings screens
 * under Robolectric. Habits and diary entries are first stored through App.repository, and most
 * screens are then launched with the intent their own start method builds. Compose content is
 * checked through an empty compose rule that attaches to whatever activity ActivityScenario
 * launched; view-based parts are checked by finding views on the activity. Because data arrives
 * off the main thread, settle polls the main looper until a condition holds. Each launched
 * scenario is recorded and closed after the test.
 */
package com.norvelio.quitzilla.habits2

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityCurrentBalance
import com.norvelio.quitzilla.activities.ActivityDiary
import com.norvelio.quitzilla.activities.ActivityDiaryEntry
import com.norvelio.quitzilla.activities.ActivityHabitStatisticCharts
import com.norvelio.quitzilla.activities.ActivityPotentialSavings
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.enums.SpendingType
import com.norvelio.quitzilla.premium.ActivityPremium
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import databinding.ActivityHabitStatisticChartsBinding
import kotlinx.coroutines.runBlocking
import model.DiaryEntry
import model.Habit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HabitScreens2Test {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<App>()
    /**
     * A getter, so App.repository is read at each use rather than once when the test is built.
     */
    private val repo get() = App.repository
    private val day = 86_400_000L
    /**
     * Taken once, so every habit and entry in a test is placed relative to the same instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * quitDate lies quitDaysAgo whole days before now. The returned copy carries the id that
     * saveHabit hands back, which entries need as their habitId.
     */
    private fun saveHabit(quitDaysAgo: Int, daily: Double = 10.0): Habit = runBlocking {
        val habit = Habit(name = "Smoking", quitDate = now - quitDaysAgo * day, dailyMoneySpending = daily)
        habit.copy(id = repo.saveHabit(habit))
    }

    /**
     * daysAgo is a Double scaled before truncation to Long: 1.0 places the entry 86,400,000 ms
     * before now.
     */
    private fun saveEntry(habit: Habit, daysAgo: Double, money: Double, reset: Boolean, comment: String? = null) =
        runBlocking { repo.saveDiaryEntry(DiaryEntry(timestamp = now - (daysAgo * day).toLong(), habitId = habit.id, moneySpent = money, isReset = reset, comment = comment)) }

    private fun entries(habit: Habit) = runBlocking { repo.getDiaryEntries(habit.id) }

    /** Lets Room's threads answer and the main looper run what they hand back. */
    private fun settle(until: () -> Boolean = { false }) {
        // Runs up to 100 rounds of a looper drain and a 10 ms sleep, about a second, and returns
        // early once until() holds. With the default condition it runs every round. It never fails
        // by itself; the caller's next assertion does.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    /** The intent that the screen's own start(...) sends from a caller screen. */
    private inline fun <reified A : android.app.Activity> intentOf(build: (android.content.Context) -> Unit): Intent {
        // A bare ComponentActivity acts as the caller, so the screen's start(...) launches from an
        // Activity and Robolectric records the intent instead of starting anything.
        val caller = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        build(caller)
        return shadowOf(caller).nextStartedActivity.also { assertEquals(A::class.java.name, it.component!!.className) }
    }

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    private inline fun <reified A : android.app.Activity> launch(intent: Intent) =
        ActivityScenario.launch<A>(intent).also { scenarios += it }

    /** Closes the screens, so that no later test finds them. */
    @After
    fun closeScreens() = scenarios.forEach { it.close() }

    private fun ActivityScenario<*>.startedActivity(): Intent? {
        var started: Intent? = null
        // onActivity runs the block on the main thread before returning, so started is set by
        // then. It is null when the screen started nothing, and each call consumes the intent it
        // reads.
        onActivity { started = shadowOf(it).nextStartedActivity }
        return started
    }

    @Test
    fun diaryShowsEntriesByDayAndOpensThemForEditingOrCreation() {
        val habit = saveHabit(quitDaysAgo = 3)
        saveEntry(habit, daysAgo = 1.0, money = 12.5, reset = false, comment = "after work")
        val scenario = launch<ActivityDiary>(intentOf<ActivityDiary> { ActivityDiary.start(it, habit) })
        // waitUntil polls up to 5 seconds for the entry's comment to reach the composed list.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("after work", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The row shows the 12.5 spent as '$12.50'; tapping it opens the entry screen for editing.
        compose.onNode(hasText("$12.50", substring = true)).performClick()
        val edit = scenario.startedActivity()!!
        assertEquals("EDIT", edit.getStringExtra("launchIntention"))

        // A new entry made on the entry screen shows when the diary comes back.
        saveEntry(habit, daysAgo = 0.0, money = 3.0, reset = true, comment = "new one")
        // Going down to CREATED and back to RESUMED takes the screen through stop and resume,
        // after which the entry saved meanwhile must appear.
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("new one", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun diaryEntryIsCreatedEditedAndDeletedAndRefusesFutureDatesAndEmptyAmounts() {
        val habit = saveHabit(quitDaysAgo = 5)
        // One hour before now and with no money set, so the first save is refused for its amount.
        val created = DiaryEntry(timestamp = now - 3_600_000, habitId = habit.id, isReset = false)
        val create = Intent(context, ActivityDiaryEntry::class.java)
            .putExtra("launchIntention", "CREATE").putExtra("itemIdExtra", created).putExtra("habitItem", habit)
        launch<ActivityDiaryEntry>(create).onActivity { a ->
            val menu = org.robolectric.fakes.RoboMenuItem(R.id.action_save)
            a.onOptionsItemSelected(menu)
            settle { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(a.getString(R.string.entry_amount_required), ShadowToast.getTextOfLatestToast())

            assertEquals(formatting.DateFormatter.formatFull(a, created.timestamp), a.findViewById<android.widget.TextView>(R.id.tvDate)!!.text.toString())
            a.findViewById<View>(R.id.tvDate)!!.performClick()
            settle()
            val picker = a.supportFragmentManager.findFragmentByTag("TAG_datePicker") as DatePickerDialog
            // Month 0 is January, so 1 January of next year is always in the future and must be
            // refused with a toast.
            picker.onDateSetListener.onDateSet(picker, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1)
            assertEquals(a.getString(R.string.error_future_date), ShadowToast.getTextOfLatestToast())
            // Dismissed so that the latest dialog found next is the amount dialog.
            picker.dismiss()

            a.findViewById<View>(R.id.tvSpendingValue)!!.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // A comma as decimal separator is accepted: '7,5' is read as 7.5 and shown as '$7.50'.
            findEdit(dialog.window!!.decorView)!!.setText("7,5")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Lets the positive button's handling reach the amount label before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("$7.50", a.findViewById<android.widget.TextView>(R.id.tvSpendingValue)!!.text.toString())
            a.onOptionsItemSelected(menu)
            settle { entries(habit).isNotEmpty() }
        }
        val stored = entries(habit).single()
        assertEquals(7.5, stored.moneySpent, 0.0)
        // The refused future date left the timestamp from the intent unchanged.
        assertEquals(created.timestamp, stored.timestamp)

        val edit = Intent(context, ActivityDiaryEntry::class.java)
            .putExtra("launchIntention", "EDIT").putExtra("itemIdExtra", stored).putExtra("habitItem", habit)
        launch<ActivityDiaryEntry>(edit).onActivity { a ->
            a.findViewById<android.widget.EditText>(R.id.etComment)!!.setText("edited")
            a.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.action_save))
            settle { entries(habit).single().comment == "edited" }
        }
        assertEquals("edited", entries(habit).single().comment)

        // The same edit intent opens the entry again, this time to delete it.
        launch<ActivityDiaryEntry>(edit).onActivity { a ->
            a.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.action_delete))
            settle { entries(habit).isEmpty() }
        }
        assertTrue(entries(habit).isEmpty())
    }

    /**
     * Searches the view tree depth-first for the first EditText, here the one inside the amount
     * dialog.
     */
    private fun findEdit(v: View): android.widget.EditText? = when (v) {
        is android.widget.EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun currentBalanceShowsTheBalanceFromItsExtras() {
        val habit = saveHabit(quitDaysAgo = 1)
        launch<ActivityCurrentBalance>(intentOf<ActivityCurrentBalance> {
            // The shown balance of 75 is 100 less 20 and 5.
            ActivityCurrentBalance.start(it, habit, SpendingType.MONEY, 100.0, 20.0, 5.0)
        })
        compose.onNodeWithText("$75.00").assertExists()
    }

    @Test
    fun chartsShowPeriodsAndSpendingAndLockFreeUsers() {
        val habit = saveHabit(quitDaysAgo = 20)
        // Resets 15 and 5 days ago split the 20 days since quitting into three periods, the count
        // the chart must reach.
        saveEntry(habit, daysAgo = 15.0, money = 4.0, reset = true)
        saveEntry(habit, daysAgo = 5.0, money = 6.0, reset = true)
        val scenario = launch<ActivityHabitStatisticCharts>(
            intentOf<ActivityHabitStatisticCharts> { ActivityHabitStatisticCharts.start(it, habit) })
        scenario.onActivity { a ->
            val b = ActivityHabitStatisticChartsBinding.bind(a.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0))
            settle { b.chartPeriods.data?.getDataSetByIndex(0)?.entryCount == 3 }
            assertEquals(3, b.chartPeriods.data.getDataSetByIndex(0).entryCount)
            assertEquals("5d", b.rowPeriodDuration.value.text.toString())
            assertEquals("$6.00", b.rowSpendingValue.value.text.toString())
            // A free user gets the premium overlay over the charts.
            assertEquals(View.VISIBLE, b.premiumOverlay.visibility)
        }
        compose.onNodeWithText(context.getString(R.string.premium_gate_action)).performClick()
        assertEquals(ActivityPremium::class.java.name, scenario.startedActivity()!!.component!!.className)
    }

    @Test
    fun potentialSavingsShowsSavingsAndGatesTheDateForFreeUsers() {
        // Ten days at 3.0 a day gives the '$30.00' of savings checked below.
        val habit = saveHabit(quitDaysAgo = 10, daily = 3.0)
        val scenario = launch<ActivityPotentialSavings>(intentOf<ActivityPotentialSavings> {
            ActivityPotentialSavings.start(it, habit, SpendingType.MONEY)
        })
        compose.onNodeWithText("$30.00").assertExists()
        // Tapping the quit date brings up the premium gate, whose action opens ActivityPremium.
        compose.onNodeWithText(formatting.DateFormatter.formatFull(context, habit.quitDate)).performClick()
        compose.onNodeWithText(context.getString(R.string.premium_gate_action)).performClick()
        assertEquals(ActivityPremium::class.java.name, scenario.startedActivity()!!.component!!.className)
    }
}
