/*
 * Robolectric tests that drive the onboarding and habit-creation Compose screens by their visible
 * texts and check the result code, App.repository, and in one test the older addictions table and
 * the main list. Screens run through ActivityScenario for a result; waitForFinish lets the main
 * looper run while the save finishes on other threads. Before each test the shared view-model
 * factory and the Room store are reset, so each test works with its own application.
 */
package com.norvelio.quitzilla.onboarding

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.widget.TextView
import app.addiction.Addiction
import contract.AddictionContract
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityLauncher
import com.norvelio.quitzilla.activities.ActivityMain
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.onboarding.habitcreation.ActivityHabitCreation
import com.norvelio.quitzilla.premium.ActivityPremium
import com.norvelio.quitzilla.database.closeRoomStore
import kotlinx.coroutines.runBlocking
import model.GoalTemplate
import model.HabitIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AddictionTimer

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * An empty compose rule starts no activity of its own; it finds the Compose content of
     * whichever activity the scenario has launched.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Read afresh on each use, so it is always the current test's application.
     */
    private val app: App get() = ApplicationProvider.getApplicationContext()

    // The view-model factory and the Room store keep the first test's application, and so its files: each test gets its own.
    @Before
    fun forgetOtherApplications() {
        // Clears the factory's private static instance by reflection.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
        closeRoomStore()
    }

    /**
     * onNodeWithText needs exactly one node with this text, so a duplicate or missing text fails
     * the step; the node is scrolled into view before the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * A check that does not throw, so tests can assert that a text is absent as well as present.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * onActivity runs the block with the live activity, so the captured value is set by the time
     * it returns.
     */
    private fun <A : Activity> ActivityScenario<A>.activity(): A {
        var activity: A? = null
        onActivity { activity = it }
        return activity!!
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), and returns the result code as soon as the
     * activity is finishing, or at the end if it never does.
     */
    private fun <A : Activity> ActivityScenario<A>.waitForFinish(): Int {
        val activity = activity()
        // The save runs on Room's threads and comes back through the main looper.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return result.resultCode
            Thread.sleep(25)
        }
        return result.resultCode
    }

    /**
     * Goes through the back dispatcher, so the screen's own back callbacks decide what happens;
     * waitForIdle lets the new step compose before the next check.
     */
    private fun back(activity: Activity) {
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    @Test
    fun onboardingSavesTheHabitAndOpensThePremiumScreen() {
        // The permission is held already and the user had turned the notifications off.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Both flags start off, so the checks at the end show that allowing notifications turned
        // progress and quote notifications back on.
        AddictionTimer(app).run { setNotificationsEnabled(false); setRemindersEnabled(false) }
        val scenario = ActivityScenario.launchActivityForResult(ActivityOnboarding::class.java)

        click("See all habits")
        click("Create your own")
        compose.onNodeWithText("Name").performTextInput("Chess")
        // Typed with a comma, "2,5" is stored as 2.5 per day.
        compose.onNodeWithText("Money spent per day").performTextInput("2,5")
        click("Continue")
        click("All goals")
        click("1 year")
        click("Allow notifications")
        click("Continue")

        assertEquals(Activity.RESULT_OK, scenario.waitForFinish())
        val habit = runBlocking { App.repository.getHabits() }.single { it.name == "Chess" }
        assertEquals(2.5, habit.dailyMoneySpending, 0.0)
        val goals = runBlocking { App.repository.getGoals(habit.id) }
        // One goal is stored for each preset, and the one forced current has the picked 1 year
        // duration.
        assertEquals(GoalTemplate.presets.size, goals.size)
        assertEquals(GoalTemplate.ONE_YEAR.durationMs, goals.single { it.isForceCurrent }.durationMs)
        val premium = shadowOf(app).nextStartedActivity
        assertEquals(ActivityPremium::class.java.name, premium.component?.className)
        // The premium screen is started with the "onboarding" placement extra.
        assertEquals("onboarding", premium.getStringExtra("REVENUE_CAT_PLACEMENT_IDENTIFIER"))
        assertTrue(AddictionTimer(app).isProgressNotificationEnabled)
        assertTrue(AddictionTimer(app).isQuoteNotificationEnabled)
    }

    @Test
    fun theHabitPickedOnAFirstLaunchShowsOnTheMainList() {
        // On a first launch the launcher starts onboarding for a result; that intent starts the
        // scenario.
        val launcher = Robolectric.buildActivity(ActivityLauncher::class.java).setup().get()
        val started = shadowOf(launcher).nextStartedActivityForResult
        val scenario = ActivityScenario.launchActivityForResult<ActivityOnboarding>(started.intent)
        // The spending typed in the form stays when the user goes back and picks from the catalogue.
        click("See all habits")
        click("Create your own")
        compose.onNodeWithText("Money spent per day").performTextInput("3")
        back(scenario.activity())
        click("Smoking")
        click("1 week")
        click("Not now")
        click("Continue")
        // Hands onboarding's result back to the launcher, which then goes on to start the main
        // screen.
        shadowOf(launcher).receiveResult(started.intent, scenario.waitForFinish(), null)
        scenario.close()

        // Pops started activities until the main screen; if none of them is the main screen, first
        // throws.
        val next = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == ActivityMain::class.java.name }
        val main = Robolectric.buildActivity(ActivityMain::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerAddictions)!!
        // Runs the main looper until the list has a row, for at most 200 rounds of 25 ms.
        repeat(200) { if (list.childCount == 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertEquals("Smoking", list.getChildAt(0).findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.tv_time)!!.text.isNotEmpty())
        // The main list's store holds the weekly amount.
        val shown = app.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null, null)!!.use { Addiction.AddictionTable.readAll(it) }.single()
        // The older table gets icon 2002 and 21.0, which is 3 per day times 7, while the
        // repository below keeps 3.0 per day.
        assertEquals(listOf(2002, 21.0), listOf(shown.icon, shown.dailySpending))
        val habit = runBlocking { App.repository.getHabits() }.single { it.name == "Smoking" }
        assertEquals(listOf(HabitIcon.SMOKING, 3.0), listOf(habit.icon, habit.dailyMoneySpending))
        assertEquals(GoalTemplate.ONE_WEEK.durationMs, runBlocking { App.repository.getGoals(habit.id) }.single { it.isForceCurrent }.durationMs)
        // A new habit gets the default affirmations from resources, in order.
        assertEquals(app.resources.getStringArray(R.array.default_affirmations).toList(),
            runBlocking { App.repository.getAffirmations(habit.id) }.map { it.text })
    }

    @Test
    fun backUnwindsTheStepsAndARevisitCancels() {
        // Read before any launch, so the final check shows that the cancelled revisit stored no
        // habit.
        val before = runBlocking { App.repository.getHabits() }
        val first = ActivityScenario.launchActivityForResult(ActivityOnboarding::class.java)
        val activity = first.activity()
        click("Smoking")
        click("All goals")
        assertTrue(shows("1 year"))
        back(activity)
        assertFalse(shows("1 year"))
        assertTrue(shows("All goals"))
        back(activity)
        assertTrue(shows("See all habits"))
        // A first run stays on its first screen.
        back(activity)
        assertTrue(shows("See all habits"))
        assertFalse(activity.isFinishing)
        first.close()

        // The second launch in this test behaves as a revisit: back from its first screen finishes
        // it.
        val revisit = ActivityScenario.launchActivityForResult(ActivityOnboarding::class.java)
        val again = revisit.activity()
        click("See all habits")
        click("Create your own")
        back(again)
        assertTrue(shows("Create your own"))
        back(again)
        assertTrue(shows("See all habits"))
        back(again)
        // The revisit ends with RESULT_CANCELED and the stored habits are unchanged.
        assertEquals(Activity.RESULT_CANCELED, revisit.waitForFinish())
        assertEquals(before, runBlocking { App.repository.getHabits() })
    }

    @Test
    fun habitCreationSavesTheHabit() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The launcher is registered under "create" with an empty callback; the result is read
        // from the scenario instead.
        val launcher = host.activityResultRegistry.register("create", ActivityResultContracts.StartActivityForResult()) {}
        ActivityHabitCreation.start(host, launcher)
        // The intent that ActivityHabitCreation.start made through the host's launcher starts the
        // scenario.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val scenario = ActivityScenario.launchActivityForResult<ActivityHabitCreation>(intent)

        click("Alcohol")
        click("1 week")

        assertEquals(Activity.RESULT_OK, scenario.waitForFinish())
        val habit = runBlocking { App.repository.getHabits() }.single { it.name == "Alcohol" }
        assertEquals(HabitIcon.ALCOHOL, habit.icon)
    }
}
