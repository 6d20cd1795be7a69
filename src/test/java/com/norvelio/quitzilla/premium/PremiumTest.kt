/*
 * Tests the premium screen against the billing layer using Compose UI tests. PayingStore is a
 * Store that records each purchase as a transaction and can be made to fail offerings, while
 * UnpaidStore is the store set before and after every test. Each test opens ActivityPremium
 * through its start method from a plain activity, clicks Compose nodes by their text, and checks
 * BillingManager's premium state, the events EventBus delivered, Crashlytics exceptions and which
 * activity comes next. setUp clears entitlements and listeners and installs a com.android.vending
 * package so that billing counts as available.
 */
package com.norvelio.quitzilla.premium

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import billing.BillingManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.Store
import com.revenuecat.purchases.UnpaidStore
import com.revenuecat.purchases.models.StoreTransaction
import core.AppEvent
import core.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A store that takes payment: only the tests hand it to the stand-in Purchases. */
class PayingStore : Store {
    /**
     * Kept in purchase order; purchases() returns this same list, so a restore also sees purchases
     * made by calling the store directly.
     */
    val sold = mutableListOf<StoreTransaction>()
    var failOfferings = false
    override fun offerings(): Offerings {
        // The message "offline" is what the failing-offerings test expects to find recorded in
        // Crashlytics.
        if (failOfferings) throw PurchasesException(PurchasesError(PurchasesErrorCode.NetworkError, "offline"))
        return UnpaidStore.offerings()
    }
    override fun purchase(pkg: Package) =
        StoreTransaction("GPA.${sold.size}", listOf(pkg.product.id), System.currentTimeMillis()).also { sold += it }
    override fun purchases() = sold
}

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * JUnit creates a new instance for each test, so events and store start empty every time.
     */
    private val events = mutableListOf<AppEvent>()
    private val listener: (AppEvent) -> Unit = { events += it }
    private val store = PayingStore()

    @Before
    fun setUp() {
        // Starts every test with no entitlements, so isPremium is false until a purchase or
        // restore succeeds.
        BillingManager.updateCustomerInfo(CustomerInfo(EntitlementInfos(emptyMap())))
        Purchases.sharedInstance.store = UnpaidStore
        // Robolectric leaves earlier tests' screens open and listening: only this test's hear its events.
        (EventBus::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        EventBus.register(listener)
        // Installs a package named com.android.vending; the billing-unavailable test removes it
        // again.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
    }

    @After
    fun tearDown() {
        EventBus.unregister(listener)
        Purchases.sharedInstance.store = UnpaidStore
    }

    /** Starts the premium screen as a gate does, from the gate's activity. */
    private fun openFromGate(placement: ActivityPremium.Placement? = null): ActivityScenario<ActivityPremium> {
        val gate = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityPremium.start(gate, placement)
        // ActivityPremium.start only records its intent on the gate activity, so the scenario
        // launches that recorded intent.
        return ActivityScenario.launch(shadowOf(gate).nextStartedActivity)
    }

    private fun nextStarted(scenario: ActivityScenario<*>): Intent? {
        var intent: Intent? = null
        // onActivity runs its block before returning, so the captured value is set when it is
        // read.
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    private fun isFinishing(scenario: ActivityScenario<*>): Boolean {
        var finishing = false
        scenario.onActivity { finishing = it.isFinishing }
        return finishing
    }

    @Test
    fun freeUserSeesThePaywallAndAPurchaseIsRefused() {
        val scenario = openFromGate()
        compose.onNodeWithText("Restore purchases").assertExists()
        compose.onNodeWithText("Premium, lifetime").performClick()
        assertFalse(BillingManager.isPremium())
        // With UnpaidStore the purchase fails: it shows a dialog, records an exception mentioning
        // "no payment", posts no event and keeps the screen open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(FirebaseCrashlytics.getInstance().exceptions.last().message!!.contains("no payment"))
        assertTrue(events.isEmpty())
        assertFalse(isFinishing(scenario))
    }

    @Test
    fun withoutPlayStoreBillingIsUnavailable() {
        shadowOf(app.packageManager).removePackage("com.android.vending")
        val scenario = openFromGate()
        compose.onNodeWithText("Billing unavailable").assertExists()
        compose.onNodeWithText("OK").performClick()
        // Without the Play Store package the screen shows its unavailable message, and confirming
        // it closes the screen.
        assertTrue(isFinishing(scenario))
    }

    @Test
    fun offeringsThatFailShowTheErrorScreen() {
        Purchases.sharedInstance.store = store.apply { failOfferings = true }
        openFromGate()
        compose.onNodeWithText("Purchases unavailable").assertExists()
        assertEquals("offline", FirebaseCrashlytics.getInstance().exceptions.last().message)
    }

    @Test
    fun purchaseMakesPremiumAndPostsTheChange() {
        Purchases.sharedInstance.store = store
        val scenario = openFromGate()
        compose.onNodeWithText("Premium, lifetime").performClick()
        // A lifetime purchase grants premium, posts exactly one PremiumStatusChanged, starts no
        // further screen and closes the paywall.
        assertTrue(BillingManager.isPremium())
        assertEquals(listOf(AppEvent.PremiumStatusChanged), events)
        assertNull(nextStarted(scenario))
        assertTrue(isFinishing(scenario))
    }

    @Test
    fun onboardingPurchaseLeadsToItsScreenWhichClosesWithBack() {
        Purchases.sharedInstance.store = store
        val scenario = openFromGate(ActivityPremium.Placement.ONBOARDING)
        compose.onNodeWithText("Premium, yearly").performClick()
        assertTrue(BillingManager.isPremium())
        // From the onboarding placement, a yearly purchase grants premium but posts no event,
        // unlike the same purchase from the default placement.
        assertTrue(events.isEmpty())
        val next = nextStarted(scenario)!!
        assertEquals(ActivityAfterOnboardingPurchase::class.java.name, next.component!!.className)
        // The paywall scenario is closed before the follow-up screen is launched as a scenario of
        // its own.
        scenario.close()
        val after = ActivityScenario.launch<ActivityAfterOnboardingPurchase>(next)
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Back").performClick()
        assertTrue(isFinishing(after))
    }

    @Test
    fun trialPurchaseLeadsToTrialScreenWhichCloses() {
        Purchases.sharedInstance.store = store
        val scenario = openFromGate()
        compose.onNodeWithText("Premium, yearly").performClick()
        // From the default placement the yearly purchase posts the change and leads to the
        // trial-started screen.
        assertEquals(listOf(AppEvent.PremiumStatusChanged), events)
        val next = nextStarted(scenario)!!
        assertEquals(ActivityInAppTrialStarted::class.java.name, next.component!!.className)
        scenario.close()
        val trial = ActivityScenario.launch<ActivityInAppTrialStarted>(next)
        compose.onNodeWithText("Close").performClick()
        assertTrue(isFinishing(trial))
    }

    @Test
    fun restoreReportsPremiumOnlyWhenSomethingWasBought() {
        Purchases.sharedInstance.store = store
        openFromGate()
        compose.onNodeWithText("Restore purchases").performClick()
        // Restoring with nothing sold leaves the user free and posts nothing.
        assertFalse(BillingManager.isPremium())
        assertTrue(events.isEmpty())

        // Buys the last offered package straight on the store, bypassing the screen, so that only
        // the next restore can find it.
        store.purchase(UnpaidStore.offerings().current!!.availablePackages.last())
        compose.onNodeWithText("Restore purchases").performClick()
        assertTrue(BillingManager.isPremium())
        assertEquals(listOf(AppEvent.PremiumStatusChanged), events)
    }

    @Test
    fun premiumUserSeesTheActiveSubscription() {
        Purchases.sharedInstance.store = store
        store.purchase(UnpaidStore.offerings().current!!.availablePackages.last())
        // The restore result is given to BillingManager before the screen opens, so it shows the
        // active state instead of the paywall.
        BillingManager.updateCustomerInfo(Purchases.sharedInstance.restorePurchases())
        openFromGate()
        compose.onNodeWithText("Premium is active").assertExists()
    }
}
