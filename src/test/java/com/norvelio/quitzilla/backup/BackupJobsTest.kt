/*
 * Exercises the backup screen through Robolectric and the Compose test APIs. File backups go
 * through the system document picker, which the test answers with a content URI backed by
 * in-memory streams. Drive backups go to a local DriveServer whose address is handed over in a
 * system property. Each test opens ActivityBackup with screen(), taps labels with click(), answers
 * picker requests with answer() and waits with toast() for the toast that ends the background job.
 * Every test starts from a closed Room store, a running server and a premium entitlement, and
 * tearDown closes the screen, stops the server, clears the property and drops the entitlement.
 */
package com.norvelio.quitzilla.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import billing.BillingManager
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.premium.ActivityPremium
import com.norvelio.quitzilla.database.closeRoomStore
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PeriodType
import driveserver.DriveServer
import kotlinx.coroutines.runBlocking
import model.Habit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.AddictionTimer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** Backup and restore through ActivityBackup as the settings entry starts it, with the Drive replacement. */
@RunWith(RobolectricTestRunner::class)
class BackupJobsTest {
    /**
     * The rule is empty because screen() launches the activity through ActivityScenario, not
     * through the rule; it is still the way to reach the Compose nodes on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * One server per test instance: setUp starts it and publishes its address, and tearDown stops
     * it.
     */
    private val server = DriveServer()

    /**
     * Replaces the billing state with a customer who has either one active "premium" entitlement
     * or no entitlements at all.
     */
    private fun setPremium(premium: Boolean) = BillingManager.updateCustomerInfo(CustomerInfo(EntitlementInfos(
        if (premium) mapOf("premium" to EntitlementInfo("premium", true, PeriodType.NORMAL)) else emptyMap())))

    @Before
    fun setUp() {
        // Closes any Room instance left by an earlier test, so this test's repository opens the
        // database of its own application.
        closeRoomStore()
        // start() returns the server's root URL, and the Drive code reads it from this property,
        // so its requests reach the local server.
        System.setProperty(DriveServer.ROOT_URL_PROPERTY, server.start())
        // Premium by default, because the last test shows that free users are sent to the premium
        // screen instead of backing up.
        setPremium(true)
    }

    @After
    fun tearDown() {
        // The scenario stays null in a test that never called screen(), hence the safe call.
        scenario?.close()
        server.stop()
        System.clearProperty(DriveServer.ROOT_URL_PROPERTY)
        // BillingManager's state outlives the test, so it is set back to free for whatever runs
        // next.
        setPremium(false)
    }

    /**
     * Names of the stored habits in the repository's order, read synchronously so they can be
     * asserted.
     */
    private fun habits() = runBlocking { App.repository.getHabits().map { it.name } }

    private var scenario: ActivityScenario<ActivityBackup>? = null

    /**
     * onActivity runs its block on the launched activity before it returns, so activity is set by
     * the time of the !!; the scenario is kept so tearDown can close it.
     */
    private fun screen(): Activity {
        var activity: Activity? = null
        scenario = ActivityScenario.launch(ActivityBackup::class.java).onActivity { activity = it }
        return activity!!
    }

    private fun click(text: String) {
        // Fails if no node or more than one node carries exactly this text; it runs the node's
        // click action and then lets the UI settle before the next step.
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Waits for the background work to end in a toast, and returns it. */
    private fun toast(): String {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, running the main looper each
        // round so work posted back from the background can show its toast; the toast is cleared
        // once read so a later call cannot see it again.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast()?.let { ShadowToast.reset(); return it }
            Thread.sleep(50)
        }
        // An empty string means no toast came in time, and it fails the caller's equality check.
        return ""
    }

    private fun answer(activity: Activity, action: String, uri: Uri) {
        // Takes the intent the screen started for a result, checks that it asked for the expected
        // document action, and feeds back RESULT_OK with the chosen URI, as the picker would.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun aFileBackupIsRestoredWholeWithItsSettingsAfterTheConfirmation() {
        runBlocking { App.repository.saveHabit(Habit(name = "Smoking", quitDate = 1_000L)) }
        // The screen opens before the dark theme is saved: BaseActivity applies a saved theme to every open screen.
        val activity = screen()
        // These are the values the backup must capture: theme 2, EUR and progress notifications
        // off.
        prefs.edit().putInt("pref_key_app_theme", 2).putString("currency_code", "EUR").putBoolean("notifications_progress", false).commit()
        // The document that the picker hands over, as its provider would serve it.
        val document = Uri.parse("content://documents/backup.json")
        val written = ByteArrayOutputStream()
        // Whatever the backup writes to the document lands in this buffer.
        shadowOf(context.contentResolver).registerOutputStream(document, written)
        click("Back up"); click("File")
        answer(activity, Intent.ACTION_CREATE_DOCUMENT, document)
        assertEquals("Done", toast())
        // The buffered backup becomes the document's content for the restore.
        shadowOf(context.contentResolver).registerInputStream(document, ByteArrayInputStream(written.toByteArray()))

        // Changes made after the backup, a second habit and the opposite settings, which the
        // restore must undo.
        runBlocking { App.repository.saveHabit(Habit(name = "Sugar", quitDate = 2_000L)) }
        prefs.edit().putInt("pref_key_app_theme", 1).putString("currency_code", "USD").putBoolean("notifications_progress", true).commit()
        click("Restore"); click("File")
        answer(activity, Intent.ACTION_OPEN_DOCUMENT, document)
        // Picking the file alone changes nothing: both habits remain until the confirmation is
        // accepted.
        assertEquals(listOf("Smoking", "Sugar"), habits())
        click("OK")
        assertEquals("Done", toast())
        assertEquals(listOf("Smoking"), habits())
        val timer = AddictionTimer(context)
        // Settings come back with the habits: theme 2 rather than 1, progress notifications off
        // and currency EUR.
        assertEquals(2, timer.appTheme)
        assertEquals(false, timer.isProgressNotificationEnabled)
        assertEquals("EUR", prefs.getString("currency_code", null))
    }

    @Test
    fun aNewerOrInvalidFileIsRefusedWithItsMessageAndChangesNothing() {
        runBlocking { App.repository.saveHabit(Habit(name = "Smoking", quitDate = 1_000L)) }
        val activity = screen()
        // Each bad file is paired with the exact text its toast must show: a version above the
        // supported one, and two habits that share id 1.
        for ((json, message) in listOf("{\"version\": 2}" to "Unsupported backup version: 2",
                "{\"habits\": [{\"id\": 1}, {\"id\": 1}]}" to "Duplicate ids in habits: [1]")) {
            // The same file is rewritten each round, so the second pass reads the duplicate-id
            // content.
            val file = File(context.cacheDir, "bad.json").apply { writeText(json) }
            click("Restore"); click("File")
            answer(activity, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
            click("OK")
            assertEquals(message, toast())
            // A refused restore leaves the one stored habit untouched.
            assertEquals(listOf("Smoking"), habits())
        }
    }

    @Test
    fun driveKeepsTheNewestThreeListsThemByDateAndRestoresThePickedOne() {
        val activity = screen()
        // Each round adds one habit and then makes one Drive backup, so the four backups hold A; A
        // and B; A to C; and A to D.
        for (name in listOf("A", "B", "C", "D")) {
            runBlocking { App.repository.saveHabit(Habit(name = name, quitDate = 1_000L)) }
            click("Back up"); click("Google Drive")
            assertEquals("Backup saved to Google Drive", toast())
        }
        click("Restore"); click("Google Drive")
        // Matches rows whose text is a date and time in year-month-day hour:minute form, which is
        // how the list shows each backup.
        val dated = SemanticsMatcher("a backup's date") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d").matches(it.text) } == true
        }
        // Waits up to 200 rounds for the list to arrive from the server; once rows appear, the
        // remaining rounds do nothing.
        repeat(200) { if (compose.onAllNodes(dated).fetchSemanticsNodes().isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        // The newest three are kept, newest first: the third is the one made with A and B.
        assertEquals(3, compose.onAllNodes(dated).fetchSemanticsNodes().size)
        compose.onAllNodes(dated)[2].performClick()
        compose.waitForIdle()
        // Runs pending main-thread work so the confirmation is up before OK is looked for.
        shadowOf(Looper.getMainLooper()).idle()
        click("OK")
        assertEquals("Done", toast())
        assertEquals(listOf("A", "B"), habits())
    }

    @Test
    fun freeUsersGetThePremiumScreen() {
        // Overrides setUp's premium state before the screen opens.
        setPremium(false)
        val activity = screen()
        click("Back up")
        // No backup runs: the tap starts ActivityPremium instead.
        assertEquals(ActivityPremium::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
