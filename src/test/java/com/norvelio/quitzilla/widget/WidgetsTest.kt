/*
 * Exercises the RemoteViews home-screen widgets through Robolectric's widget manager. It launches
 * the configure activities with ACTION_APPWIDGET_CONFIGURE, hands the workers' update broadcasts
 * to the providers and starts the services that fill widgets. Free users are sent to the premium
 * screen and the configure activity cancels. Premium users pick an addiction, which AddictionTimer
 * stores for the widget id, and the provider then draws its time, icon and click action. Each test
 * starts with a synchronous WorkManager and the app's content provider, and ends with premium
 * turned off.
 */
package com.norvelio.quitzilla.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.addiction.Addiction
import app.helpers.QuoteProvider
import billing.BillingManager
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PeriodType
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.content.Provider
import com.norvelio.quitzilla.premium.ActivityPremium
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate
import com.norvelio.quitzilla.workers.WorkerWidgetQuotesUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AddictionTimer
import utils.TimeFormatter

/** The home-screen widgets, driven with the intents the widget host sends. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so each use takes the shadow of the current widget manager and application.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(context))
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())

    /**
     * Polls done for up to 5 seconds, draining the main looper every 10 ms, then asserts done once
     * more so a timeout fails the test.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * Builds the configure activity and sets it up to resumed, using the intent a host sends: the
     * configure action and the widget id.
     */
    private fun configure(cls: Class<out Activity>, widgetId: Int) = Robolectric.buildActivity(cls,
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup()

    /** The broadcast the worker sends, delivered to its provider as the system would. */
    private fun deliverWorkerBroadcast(provider: android.appwidget.AppWidgetProvider) {
        // Takes the last broadcast the app sent, checks that it targets this provider's class, and
        // delivers it by calling onReceive directly.
        val sent = app.broadcastIntents.last()
        assertEquals(provider.javaClass.name, sent.component!!.className)
        provider.onReceive(context, sent)
    }

    @Before
    fun setUp() {
        // SynchronousExecutor runs enqueued work on the calling thread, so a worker's broadcast is
        // already sent when the test reads it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Registers Provider under the authority passed here, so the content queries made during
        // the tests reach it.
        Robolectric.setupContentProvider(Provider::class.java, "com.norvelio.quitzilla")
    }

    /** Paid only here, among the tests: the billing stand-in answers unpaid. */
    private fun setPremium(premium: Boolean) = BillingManager.updateCustomerInfo(CustomerInfo(EntitlementInfos(
        if (premium) mapOf("premium" to EntitlementInfo("premium", true, PeriodType.NORMAL)) else emptyMap())))

    /**
     * Premium is turned off after each test, so the next test starts as a free user whatever this
     * one set.
     */
    @After
    fun tearDown() = setPremium(false)

    @Test
    fun freeUserPlacingAWidgetGetsThePremiumScreenAndNoWidget() {
        // Both configure screens must finish at once with RESULT_CANCELED and start
        // ActivityPremium; a canceled configure result makes the host drop the widget.
        for (cls in listOf(WidgetConfigureActivityCounter::class.java, WidgetConfigureActivityQuotes::class.java)) {
            val activity = configure(cls, 7).get()
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertEquals(ActivityPremium::class.java.name, app.nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun premiumUserPicksAnAddictionAndTheCounterWidgetShowsItAndOpensTheApp() {
        setPremium(true)
        // The quit time is five hours ago, since 3_600_000 ms is one hour.
        val quit = System.currentTimeMillis() - 5 * 3_600_000L
        val id = Addiction.AddictionTable.insertAddiction(context, Addiction().apply { name = "Smoking"; quitDate = quit; icon = 2003 })
        // createWidget returns a new widget id bound to the counter provider and drawn with the
        // counter layout.
        val widgetId = widgets.createWidget(WidgetProviderCounter::class.java, R.layout.widget_layout_counter)

        val configureScreen = configure(WidgetConfigureActivityCounter::class.java, widgetId)
        val activity = configureScreen.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!
        // Rows load asynchronously, and the one saved addiction must give exactly one row.
        waitFor { list.adapter?.itemCount == 1 }
        // The list is measured and laid out by hand so that a view holder exists at position 0 to
        // be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result must carry the same widget id, which a host needs in order to keep the
        // widget.
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(id, AddictionTimer(context).getAddictionIdForWidget(widgetId))
        // The closed screen's row no longer ticks.
        configureScreen.pause().stop().destroy()
        row.findViewById<TextView>(R.id.tv_time)!!.text = ""
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals("", row.findViewById<TextView>(R.id.tv_time)!!.text.toString())
        // The worker's broadcast is what fills the widget; the provider then writes the view read
        // below.
        deliverWorkerBroadcast(WidgetProviderCounter())
        val view = widgets.getViewFor(widgetId)
        val time = view.findViewById<TextView>(R.id.tv_time)!!
        waitFor { time.text.isNotEmpty() }
        // The expected text is computed again from the same quit date, so it matches only while
        // the formatted value does not change between the two reads.
        assertEquals(TimeFormatter.formatDuration(context, System.currentTimeMillis() - quit, 21), time.text.toString())
        assertNotNull(view.findViewById<ImageView>(R.id.iv_icon)!!.drawable)

        // Clicking the widget's container must start ActivityMain.
        view.findViewById<android.view.View>(R.id.widget_container)!!.performClick()
        assertEquals(ActivityMain::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun quoteWidgetShowsTheDailyQuoteAndTheWorkersBroadcastRefreshesIt() {
        setPremium(true)
        val widgetId = widgets.createWidget(WidgetProviderQuotes::class.java, R.layout.widget_layout_quotes)
        // The quote widget needs no choice: its configure screen returns RESULT_OK right away.
        val activity = configure(WidgetConfigureActivityQuotes::class.java, widgetId).get()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        deliverWorkerBroadcast(WidgetProviderQuotes())
        // Index 0 of the daily quote is compared with the quote view and index 1 with the author
        // view.
        val quote = QuoteProvider.getDailyQuote(context)
        val view = widgets.getViewFor(widgetId)
        assertEquals(quote[0], view.findViewById<TextView>(R.id.tv_quote)!!.text.toString())
        assertEquals(quote[1], view.findViewById<TextView>(R.id.tv_author)!!.text.toString())
    }

    @Test
    fun olderWidgetServicesFillTheirWidgets() {
        // This test runs as a free user, and both services must still fill their widgets.
        val quit = System.currentTimeMillis() - 3_600_000L
        val id = Addiction.AddictionTable.insertAddiction(context, Addiction().apply { name = "Sugar"; quitDate = quit })
        val counterId = widgets.createWidget(WidgetProviderCounter::class.java, R.layout.widget_layout_counter)
        AddictionTimer(context).saveWidgetAddiction(counterId, id)
        // The counter service is started with an empty intent; the widget it must fill is the one
        // linked to the addiction just above.
        Robolectric.buildService(WidgetServiceCounter::class.java, Intent()).create().startCommand(0, 1)
        waitFor { widgets.getViewFor(counterId).findViewById<TextView>(R.id.tv_time)!!.text.isNotEmpty() }
        // The service's text is compared with TimeFormatter.format, where the provider's text
        // above was compared with formatDuration.
        assertEquals(TimeFormatter.format(context, System.currentTimeMillis() - quit, 21),
            widgets.getViewFor(counterId).findViewById<TextView>(R.id.tv_time)!!.text.toString())

        val quotesId = widgets.createWidget(WidgetProviderQuotes::class.java, R.layout.widget_layout_quotes)
        // The quote service is given the widget ids to fill in EXTRA_APPWIDGET_IDS.
        Robolectric.buildService(WidgetServiceQuotes::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(quotesId)))
            .create().startCommand(0, 1)
        waitFor { widgets.getViewFor(quotesId).findViewById<TextView>(R.id.tv_quote)!!.text.isNotEmpty() }
        assertEquals(QuoteProvider.getDailyQuote(context)[0], widgets.getViewFor(quotesId).findViewById<TextView>(R.id.tv_quote)!!.text.toString())
    }
}
