/*
 * Places the Glance counter and quote widgets as a launcher would and waits until their update has
 * stored a string state under the widget's key in its Glance preferences. It then renders the
 * widget's composable from that state at a chosen size and asserts on the resulting nodes. Premium
 * status is set through BillingManager before placing, because the stored state differs by status.
 * Free users get the premium offer, while premium users get the chosen habit's counter or the
 * daily quote. The last test drives the counter's configure screen and checks that the chosen
 * habit is saved for the widget id.
 */
package com.norvelio.quitzilla.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.testing.unit.hasStartActivityClickAction
import androidx.glance.appwidget.testing.unit.runGlanceAppWidgetUnitTest
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.testing.unit.hasText
import androidx.glance.action.ActionParameters
import androidx.test.core.app.ApplicationProvider
import app.helpers.QuoteProvider
import billing.BillingManager
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.premium.ActivityPremium
import com.norvelio.quitzilla.database.closeRoomStore
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PeriodType
import kotlinx.coroutines.runBlocking
import model.Goal
import model.Habit
import money.formatMoney
import org.junit.Assert.assertEquals
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.AppPreferences
import utils.AddictionTimer

/** Both Glance widgets, placed through their receivers and drawn from the state their updates store. */
@RunWith(RobolectricTestRunner::class)
class GlanceWidgetsTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Milliseconds in one day, used for quit dates and goal lengths.
     */
    private val day = 86_400_000L

    // The Room store's singleton outlives each test's application: earlier tests' habits stay in it.
    @Before
    fun forgetTheStore() = closeRoomStore()

    /**
     * Hands BillingManager customer info with an active premium entitlement, or with none. Every
     * test calls it first, so no test depends on what an earlier one left behind.
     */
    private fun setPremium(premium: Boolean) = BillingManager.updateCustomerInfo(CustomerInfo(EntitlementInfos(
        if (premium) mapOf("premium" to EntitlementInfo("premium", true, PeriodType.NORMAL)) else emptyMap())))

    /** Places widget [id] of [receiver] as a host does and gives the state that its update stores. */
    private fun place(receiver: Class<*>, id: Int, key: Preferences.Key<String>): Preferences {
        val provider = ComponentName(app, receiver)
        val awm = AppWidgetManager.getInstance(app)
        // The shadow widget manager binds ids only to providers it counts as installed and only
        // when binding is allowed, so the receiver is registered and allowed first.
        shadowOf(awm).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider })
        shadowOf(awm).setAllowedToBindAppWidgets(true)
        awm.bindAppWidgetIdIfAllowed(id, provider)
        // The update broadcast is aimed at this receiver alone and names only this id, so only
        // this widget's state is written.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        // Glance keys its stored state by GlanceId, so the platform widget id is mapped to one
        // before reading.
        val glanceId = GlanceAppWidgetManager(app).getGlanceIdBy(id)
        // The update finishes asynchronously, so the state is polled. Each of up to 200 rounds
        // drains the main looper and reads the stored preferences, with 25 ms between rounds,
        // about five seconds of sleeping in all.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val prefs = runBlocking { getAppWidgetState(app, PreferencesGlanceStateDefinition, glanceId) }
            // Returns as soon as the key holds a value, giving back the whole Preferences so
            // render can feed it to the composable.
            if (prefs[key] != null) return prefs
            Thread.sleep(25)
        }
        // When the rounds run out the test fails. The last exception in the Crashlytics instance's
        // exceptions list, if any, is attached as the cause.
        throw AssertionError("no state stored", com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().exceptions.lastOrNull())
    }

    /**
     * Renders content on a host of the given size with prefs as its Glance state, then runs check
     * against the node tree; the 30-second timeout bounds the whole run.
     */
    private fun render(prefs: Preferences, size: DpSize, content: @Composable () -> Unit, check: (androidx.glance.appwidget.testing.unit.GlanceAppWidgetUnitTest) -> Unit) =
        runGlanceAppWidgetUnitTest(kotlin.time.Duration.parse("30s")) {
            setContext(app)
            setAppWidgetSize(size)
            // The composable sees exactly the preferences the widget's update stored, not a
            // hand-made state.
            setState(prefs)
            provideComposable(content)
            check(this)
        }

    @Test
    fun freeUserSeesPremiumOfferOnBothWidgets() {
        setPremium(false)
        val offer = app.getString(com.norvelio.quitzilla.R.string.txt_activate_premium_to_use_widgets)
        // Counter widget 11 is placed as a free user and rendered from its stored state: the offer
        // text and a click starting ActivityPremium must both be there.
        render(place(CounterGlanceWidgetReceiver::class.java, 11, CounterWidgetKeys.STATE_KEY), DpSize(250.dp, 200.dp), CounterGlanceWidgetLambdas.lambda2) {
            it.onNode(hasText(offer)).assertExists()
            it.onNode(hasStartActivityClickAction<ActivityPremium>()).assertExists()
        }
        // The quote widget, id 12, must show the same offer and the same premium action.
        render(place(QuoteGlanceWidgetReceiver::class.java, 12, QuoteWidgetKeys.STATE_KEY), DpSize(250.dp, 200.dp), QuoteGlanceWidgetLambdas.lambda2) {
            it.onNode(hasText(offer)).assertExists()
            it.onNode(hasStartActivityClickAction<ActivityPremium>()).assertExists()
        }
    }

    @Test
    fun premiumCounterShowsChosenHabitAndMissingOne() {
        setPremium(true)
        val habitId = runBlocking {
            // The quit date is a day and a half ago, giving "1 d 12 h". At 2.0 money and 60.0 time
            // units a day, 1.5 days gives 3.0 money and 90, shown as "1 h 30 min".
            val id = App.repository.saveHabit(Habit(name = "Smoking", quitDate = System.currentTimeMillis() - day - day / 2,
                dailyMoneySpending = 2.0, dailyTimeSpending = 60.0))
            // The only goal, so its name "3 days" must appear on the counter.
            App.repository.saveGoals(listOf(Goal(habitId = id, name = "3 days", durationMs = 3 * day, hexColor = "#FF5269")))
            id
        }
        // Widget 21 is linked to the habit before it is placed, so its first update finds the
        // habit.
        AddictionTimer(app).saveWidgetAddiction(21, habitId)
        render(place(CounterGlanceWidgetReceiver::class.java, 21, CounterWidgetKeys.STATE_KEY), DpSize(250.dp, 200.dp), CounterGlanceWidgetLambdas.lambda2) {
            it.onNode(hasText("1 d 12 h")).assertExists()
            it.onNode(hasText("1 h 30 min")).assertExists()
            it.onNode(hasText(formatMoney(3.0, AppPreferences.currencyCode()))).assertExists()
            it.onNode(hasText("3 days")).assertExists()
            // The click must start ActivityMain with the widget_habit_id parameter holding this
            // habit's id.
            it.onNode(hasStartActivityClickAction<ActivityMain>(
                actionParametersOf(ActionParameters.Key<Long>("widget_habit_id") to habitId))).assertExists()
        }
        // 999 is not the id of a saved habit, so widget 22's counter must show the no-data text.
        AddictionTimer(app).saveWidgetAddiction(22, 999L)
        render(place(CounterGlanceWidgetReceiver::class.java, 22, CounterWidgetKeys.STATE_KEY), DpSize(250.dp, 200.dp), CounterGlanceWidgetLambdas.lambda2) {
            it.onNode(hasText(app.getString(com.norvelio.quitzilla.R.string.txt_no_data_for_this_period))).assertExists()
        }
    }

    @Test
    fun premiumQuoteShowsDailyQuoteInBothLayouts() {
        setPremium(true)
        // The expected quote and author come from the same QuoteProvider call the widget is
        // checked against.
        val (quote, author) = QuoteProvider.getDailyQuote(app)
        val prefs = place(QuoteGlanceWidgetReceiver::class.java, 31, QuoteWidgetKeys.STATE_KEY)
        // The state is stored once and rendered at 150 dp and at 300 dp wide. Each width must show
        // the quote, the author and a click opening ActivityMain.
        for (width in listOf(150.dp, 300.dp)) render(prefs, DpSize(width, 200.dp), QuoteGlanceWidgetLambdas.lambda2) {
            it.onNode(hasText(quote)).assertExists()
            it.onNode(hasText(author)).assertExists()
            it.onNode(hasStartActivityClickAction<ActivityMain>()).assertExists()
        }
    }

    @Test
    fun configureScreenSavesChosenHabitForTheWidget() {
        setPremium(true)
        val habitId = runBlocking { App.repository.saveHabit(Habit(name = "Coffee", quitDate = System.currentTimeMillis() - day)) }
        // The configure screen gets the widget id in EXTRA_APPWIDGET_ID, as a host launching it
        // would pass.
        val intent = Intent(app, WidgetConfigureCounterActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41)
        ActivityScenario.launchActivityForResult<WidgetConfigureCounterActivity>(intent).use { scenario ->
            var list: RecyclerView? = null
            // The list is the content view's first child; it is captured here so the loop below
            // can use it outside onActivity.
            scenario.onActivity { list = it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as RecyclerView }
            // Habits load asynchronously, so each round drains the looper, then measures and lays
            // out the list by hand until it has a row. It stops after 200 rounds 20 ms apart.
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                list!!.measure(1080, 1920); list!!.layout(0, 0, 1080, 1920)
                if (list!!.childCount > 0) break
                Thread.sleep(20)
            }
            // Only "Coffee" was saved after the store was reset, so it is the first row.
            assertEquals("Coffee", list!!.getChildAt(0).findViewById<TextView>(com.norvelio.quitzilla.R.id.txt_habit_name)!!.text)
            list!!.getChildAt(0).findViewById<View>(com.norvelio.quitzilla.R.id.row_layout)!!.performClick()
            // The click saves and finishes asynchronously, so the looper is drained 200 times, 10
            // ms apart, before the result is read.
            repeat(200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
            // Widget 41 must now map to the chosen habit's id in AppPreferences.
            assertEquals(habitId, AppPreferences.habitIdForWidget(41))
        }
    }
}
