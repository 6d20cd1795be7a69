/*
 * Tests the widget pieces that work without a placed widget. The counter and quote states must
 * survive a toJson and fromJson round trip, and unreadable input must read back as null.
 * HabitPeriod must pick the goal the counter measures. The configure view model must load each
 * saved habit with its start time and goals from App.repository.
 */
package com.norvelio.quitzilla.widget

import androidx.test.core.app.ApplicationProvider
import com.norvelio.quitzilla.core.App
import habits.HabitPeriod
import kotlinx.coroutines.runBlocking
import model.Goal
import model.Habit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The rules under the Glance widgets that build without the main screen. */
@RunWith(RobolectricTestRunner::class)
class WidgetPartsTest {
    private val day = 86_400_000L

    @Test
    fun storedStateReadsBackAndUnreadableStateIsLoading() {
        val success = CounterWidgetUiState.Success(7L, 2002, "1 d", goalName = "3 days", goalProgress = 0.5f)
        // A Success with every field set must come back equal after toJson and then fromJson.
        assertEquals(success, CounterWidgetUiState.fromJson(success.toJson()))
        assertEquals(CounterWidgetUiState.HabitNotFound, CounterWidgetUiState.fromJson(CounterWidgetUiState.HabitNotFound.toJson()))
        // Null input, an unknown type and text that is not JSON all read back as null, which the
        // test name takes as the loading state.
        assertNull(CounterWidgetUiState.fromJson(null))
        assertNull(CounterWidgetUiState.fromJson("{\"type\":\"other\"}"))
        assertNull(QuoteWidgetUiState.fromJson("not json"))
    }

    @Test
    fun counterMeasuresTheCurrentGoal() {
        // The habit started two days ago, so a 1-day goal is passed and 3- and 7-day goals are
        // still open.
        val start = System.currentTimeMillis() - 2 * day
        fun goal(days: Int, current: Boolean = false) = Goal(habitId = 1, name = "$days", durationMs = days * day, hexColor = "#000000", isForceCurrent = current)
        // With no goal forced, the period is the 3-day goal, the shortest one still open at two
        // days, whatever the list order.
        assertEquals("3", HabitPeriod.of(listOf(goal(7), goal(1), goal(3)), start)!!.describe())
        // A goal marked isForceCurrent is chosen even though a shorter goal is still open.
        assertEquals("7", HabitPeriod.of(listOf(goal(3), goal(7, current = true)), start)!!.describe())
        val reached = HabitPeriod.of(listOf(goal(1)), start)!!
        // When every goal is passed a period is still returned, and its remaining time is 0 rather
        // than negative.
        assertEquals(0L, reached.remaining(start))
        assertNull(HabitPeriod.of(emptyList(), start))
    }

    @Test
    fun configureListCarriesEachHabitsStartAndGoals() {
        // Obtaining the application first creates App before App.repository is used below.
        ApplicationProvider.getApplicationContext<App>()
        val quit = System.currentTimeMillis() - day
        val id = runBlocking {
            App.repository.saveHabit(Habit(name = "Soda", quitDate = quit)).also {
                App.repository.saveGoals(listOf(Goal(habitId = it, name = "1 week", durationMs = 7 * day, hexColor = "#FF5269")))
            }
        }
        val model = WidgetConfigureCounterViewModel()
        model.loadHabits()
        // loadHabits fills habits asynchronously, so the looper is drained for up to 200 rounds,
        // 10 ms apart, while the list is still empty.
        repeat(200) { if (model.habits.value.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        val item = model.habits.value.single { it.habit.id == id }
        // The item carries the quit date as lastEntryTimestamp and the saved goal's name.
        assertEquals(quit, item.lastEntryTimestamp)
        assertEquals(listOf("1 week"), item.goals.map { it.name })
    }
}
