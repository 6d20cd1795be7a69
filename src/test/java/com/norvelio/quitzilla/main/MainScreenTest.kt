/*
 * Drives the launcher and the main addiction list under Robolectric, inserting addictions through
 * the provider and reading the intents that activities start from their shadows. Premium state is
 * set directly through BillingManager with a CustomerInfo, or through a paying store in Purchases
 * at startup, and is reset to free after each test. Before each test the static EventBus listener
 * list is cleared. waitFor and pick handle the asynchronous list load and the card popup menu,
 * each draining the main looper between checks.
 */
package com.norvelio.quitzilla.main

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.addiction.Addiction
import app.addiction.ui2.AddictionListAdapter
import contract.AddictionContract
import rater.AppSession
import app.helpers.QuoteProvider
import app.dialogs.ShareDialog
import billing.BillingManager
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.UnpaidStore
import com.google.android.gms.ads.MobileAds
import com.norvelio.quitzilla.premium.PayingStore
import androidx.appcompat.app.AlertDialog
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityAddictionCreation
import com.norvelio.quitzilla.activities.ActivityLauncher
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.activities.ActivityOverview
import com.norvelio.quitzilla.activities.ActivityPreferences
import com.norvelio.quitzilla.onboarding.ActivityOnboarding
import com.norvelio.quitzilla.premium.ActivityPremium
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate
import com.norvelio.quitzilla.workers.WorkerWidgetQuotesUpdate
import core.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import utils.AddictionTimer

/** The launcher and the main list, driven as the launcher and the user drive them. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun waitFor(done: () -> Boolean) {
        // Polls for up to 5 seconds, draining the main looper and sleeping 10 ms per round, then
        // asserts, so a condition never met fails the test.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * Takes the next recorded started intent off the shadow, so each call sees a later one; it is
     * null when nothing more was started.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity
    private fun Intent.target() = component!!.className

    /**
     * The launcher must first start onboarding for a result. The given result code is then fed
     * back to it, as onboarding finishing would.
     */
    private fun launch(result: Int): ActivityLauncher {
        val launcher = Robolectric.buildActivity(ActivityLauncher::class.java).setup().get()
        val started = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(ActivityOnboarding::class.java.name, started.intent.target())
        shadowOf(launcher).receiveResult(started.intent, result, null)
        return launcher
    }

    /**
     * quitDate is 90,000,000 ms, that is 25 hours, in the past.
     */
    private fun insert(name: String) = Addiction.AddictionTable.insertAddiction(context,
        Addiction().apply { this.name = name; quitDate = System.currentTimeMillis() - 90_000_000; color = 1; icon = 2003 })

    private fun main(items: Int): ActivityMain {
        val activity = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        // Waits until the list has laid out exactly items cards.
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!.childCount == items }
        return activity
    }

    /**
     * getChildAt gives null past the last card, which the undo test waits for.
     */
    private fun item(activity: ActivityMain, i: Int) = activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!.getChildAt(i)

    /**
     * An empty entitlement map leaves no 'premium' entitlement, which is the free state.
     */
    private fun setPremium(paid: Boolean) = BillingManager.updateCustomerInfo(CustomerInfo(EntitlementInfos(
        if (paid) mapOf("premium" to EntitlementInfo("premium", true, PeriodType.NORMAL)) else emptyMap())))

    // Robolectric leaves earlier tests' screens open and listening: only this test's hear the premium change.
    @Before
    fun forgetOtherScreens() = (EventBus::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()

    @After
    fun free() = setPremium(false)

    /**
     * Flattens the tree into a list, each view before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The item's menu button, then the entry of the popup menu that it shows. */
    private fun pick(activity: ActivityMain, i: Int, entry: Int) {
        item(activity, i).findViewById<View>(R.id.btn_cardMenu)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup's content must hold exactly one ListView; single() fails otherwise.
        val list = views(shadowOf(context as android.app.Application).latestPopupWindow.contentView).filterIsInstance<ListView>().single()
        // Clicks the row whose MenuItem has the entry id; first() throws if the menu lacks it.
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == entry }, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherOpensTheOnboardingFirstAndThenTheList() {
        val cancelled = launch(Activity.RESULT_CANCELED)
        // A cancelled onboarding finishes the launcher and leaves the first-launch flag set, so
        // onboarding runs again next time.
        assertTrue(cancelled.isFinishing)
        assertTrue(AddictionTimer(context).isFirstLaunch)
        val done = launch(Activity.RESULT_OK)
        assertEquals(ActivityMain::class.java.name, done.next().target())
        // A completed onboarding opens the list and clears the flag, so a later launch goes
        // straight to ActivityMain.
        assertFalse(AddictionTimer(context).isFirstLaunch)
        val later = Robolectric.buildActivity(ActivityLauncher::class.java).setup().get()
        assertEquals(ActivityMain::class.java.name, later.next().target())
    }

    @Test
    fun listShowsTheEmptyStateTheQuoteAndTheFabOpensTheWizard() {
        val activity = main(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEmptyState)!!.visibility)
        // The quote shown is the first element of the day's quote.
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
        // With two addictions, a free user gets the limit message and is sent to ActivityPremium
        // instead of the wizard.
        assertEquals(context.getString(R.string.msg_max_addictions), ShadowToast.getTextOfLatestToast())
        assertEquals(ActivityPremium::class.java.name, activity.next().target())

        item(activity, 1).findViewById<View>(R.id.addictionCard)!!.performClick()
        val overview = activity.next()
        assertEquals(ActivityOverview::class.java.name, overview.target())
        // The second card opens the overview with its own addiction as the 'addictionItem' extra.
        assertEquals("Sugar", overview.getParcelableExtra<Addiction>("addictionItem")!!.name)

        // the item menu's "remove" (an AndroidX popup, which Robolectric doesn't track) calls this
        activity.onDelete(Addiction.AddictionTable.getAddiction(context, smoking))
        // Deleting Smoking leaves one card, so index 1 yields null.
        waitFor { item(activity, 1) == null }
        assertEquals(1, Addiction.AddictionTable.count(context))
        // The snackbar's undo action puts the deleted addiction back.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        waitFor { Addiction.AddictionTable.count(context) == 2 }
    }

    @Test
    fun anItemsTimeStopsTickingWhenTheListCloses() {
        insert("Smoking")
        val controller = Robolectric.buildActivity(ActivityMain::class.java).setup()
        waitFor { controller.get().findViewById<RecyclerView>(R.id.recyclerAddictions)!!.childCount == 1 }
        val time = item(controller.get(), 0).findViewById<TextView>(R.id.tv_time)!!
        // The label is cleared after destroy, and three seconds of looper time then pass. That it
        // stays empty shows no tick wrote to it once the list closed.
        controller.pause().stop().destroy()
        time.text = ""
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals("", time.text.toString())
    }

    @Test
    fun dragKeepsTheOrderTheRaterActsAndTheQuoteAlarmAndWidgetUpdatesStart() {
        // A synchronous executor makes enqueued work visible to getWorkInfosByTag right away.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        insert("Smoking"); insert("Sugar")
        repeat(4) { AppSession.getInstance(context).onLaunch() } // the screen's own launch is the 5th
        val activity = main(2)
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerAddictions)!!.adapter as AddictionListAdapter
        // The move alone changes only the adapter; updatePositions writes the new order, which is
        // read back sorted by positionInTheList.
        adapter.onItemMove(0, 1)
        adapter.updatePositions()
        assertEquals(listOf("Sugar", "Smoking"), context.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null,
            "positionInTheList ASC")!!.use { Addiction.AddictionTable.readAll(it) }.map { it.name })

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.raterContainer)!!.visibility)
        activity.findViewById<View>(R.id.btnRate)!!.performClick()
        // Rate opens the store page for this package and hides the rater.
        assertEquals("market://details?id=" + context.packageName, activity.next().dataString)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.raterContainer)!!.visibility)
        // The quote notification alarm is scheduled by the time the list is up.
        assertTrue(shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .any { shadowOf(it.operation).savedIntent.action == "com.norvelio.quitzilla.app.NOTIFICATION_QUOTE" })
        // Advances the main looper 25 seconds before the widget work is counted by tag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25))
        val work = WorkManager.getInstance(context)
        assertEquals(listOf(2, 1), listOf(WorkerWidgetCounterUpdate::class.java, WorkerWidgetQuotesUpdate::class.java)
            .map { work.getWorkInfosByTag(it.name).get().size })
    }

    @Test
    fun aPurchaseStaysWhenTheAppStartsAgain() {
        val app = context as com.norvelio.quitzilla.core.App
        // A PayingStore that has bought the last available package is put in place before the
        // app's startup runs again.
        Purchases.sharedInstance.store = PayingStore().apply { purchase(UnpaidStore.offerings().current!!.availablePackages.last()) }
        try {
            // Re-running onCreate makes startup read the purchase from the store.
            app.onCreate()
            insert("Smoking")
            MobileAds.requests.clear()
            val paid = main(1)
            assertEquals(View.GONE, paid.findViewById<View>(R.id.adContainer)!!.visibility)
            // No ad is requested for a paying user, and the menu keeps settings but drops the
            // premium entry.
            assertEquals(emptyList<String>(), MobileAds.requests)
            val menu = paid.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu
            assertEquals(listOf(true, false), listOf(R.id.action_settings, R.id.action_getPremium).map { menu.findItem(it) != null })
        } finally {
            // The default store is restored even when an assertion fails, so later tests start
            // unpaid.
            Purchases.sharedInstance.store = UnpaidStore
        }
        // The stand-in's own store has sold nothing: a start stays unpaid.
        app.onCreate()
        // The premium state follows the store at each start, not any earlier run.
        assertFalse(BillingManager.isPremium())
    }

    @Test
    fun adsAndTheColourEntryFollowThePremiumState() {
        insert("Smoking")
        val free = main(1)
        val ads = free.findViewById<FrameLayout>(R.id.adContainer)!!
        // A free user sees the ad container with one child in it, and picking a colour sends them
        // to ActivityPremium.
        assertEquals(listOf(View.VISIBLE, 1), listOf(ads.visibility, ads.childCount))
        pick(free, 0, R.id.menu_popup_changeColor)
        assertEquals(ActivityPremium::class.java.name, free.next().target())

        setPremium(true)
        // A list built after the change shows no ads and opens the colour dialog with a teal
        // choice, without starting any screen.
        val paid = main(1)
        assertEquals(View.GONE, paid.findViewById<View>(R.id.adContainer)!!.visibility)
        pick(paid, 0, R.id.menu_popup_changeColor)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.color_teal) != null)
        assertEquals(null, shadowOf(paid).nextStartedActivity)
    }

    @Test
    fun progressAndTheQuoteAreSharedAndTheRatersFeedbackWritesAMail() {
        insert("Smoking")
        repeat(4) { AppSession.getInstance(context).onLaunch() } // the screen's own launch is the 5th
        val activity = main(1)
        pick(activity, 0, R.id.menu_popup_share)
        activity.supportFragmentManager.executePendingTransactions()
        // the share sheet itself is OverviewTest's: here, that the item's entry opens it for that addiction
        val sheet = activity.supportFragmentManager.fragments.single() as ShareDialog
        assertEquals("Smoking", sheet.requireArguments().getParcelable<Addiction>("addictionItem")!!.name)
        assertTrue(sheet.dialog!!.isShowing)

        // Registers an activity filtering ACTION_SEND of plain text, so that sharing the quote has
        // a handler to resolve.
        val sharer = android.content.ComponentName("org.example.share", "org.example.share.Share") // an app that takes shared text
        shadowOf(context.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(context.packageManager).addIntentFilterForActivity(sharer, android.content.IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shadowOf(activity).clickMenuItem(R.id.action_share_quote)
        // The started intent is a chooser that wraps the real share intent in EXTRA_INTENT.
        val quote = activity.next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text begins with the day's quote.
        assertTrue(quote.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(QuoteProvider.getDailyQuote(activity)[0]))

        activity.findViewById<View>(R.id.btnFeedback)!!.performClick()
        val mail = activity.next()
        // Feedback writes a mail: a SENDTO to the bare mailto: URI with the app's name as subject,
        // after which the rater hides.
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", context.getString(R.string.app_name)),
            listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.raterContainer)!!.visibility)
    }
}
