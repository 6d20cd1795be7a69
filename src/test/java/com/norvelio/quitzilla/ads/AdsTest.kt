/*
 * Checks that ads follow the premium entitlement. showAds drives one screen through consent, ads
 * initialisation, a banner and an interstitial, then its finish hook. The tests compare the ad
 * unit requests recorded in MobileAds.requests. setUp clears that list and makes the user free, so
 * requests from earlier tests do not count.
 */
package com.norvelio.quitzilla.ads

import android.view.View
import android.widget.FrameLayout
import ads.AdManager
import ads.AdsInitializer
import androidx.appcompat.app.AppCompatActivity
import billing.BillingManager
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.norvelio.quitzilla.R
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PeriodType
import consent.ConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private fun setPremium(premium: Boolean) = BillingManager.updateCustomerInfo(CustomerInfo(EntitlementInfos(
        if (premium) mapOf("premium" to EntitlementInfo("premium", true, PeriodType.NORMAL)) else emptyMap())))

    @Before
    fun setUp() {
        MobileAds.requests.clear()
        setPremium(false)
    }

    /** The ads as a screen sets them up: after consent, a banner in its container and an interstitial; then its finish hook. */
    private fun showAds(): FrameLayout {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        val interstitial = AdInterstitial(activity, activity)
        var closed = false
        ConsentManager.requestConsent(activity) {
            AdsInitializer.runWhenReady(activity) {
                AdBanner(activity, "QSqAO8D", false, activity).loadAd(container, BillingManager.isPremium())
                interstitial.loadAd(BillingManager.isPremium())
            }
        }
        interstitial.showInterstitial(BillingManager.isPremium()) { closed = true }
        // The close callback must have run during showInterstitial, for free and premium users
        // alike.
        assertTrue(closed)
        AdManager.onActivityFinish(activity, BillingManager.isPremium())
        return container
    }

    @Test
    fun freeUserGetsBannerAndInterstitials() {
        val container = showAds()
        assertTrue(container.getChildAt(0) is AdView)
        // Over the showAds flow, the banner's unit is requested once and the interstitial unit
        // three times, in this order.
        assertEquals(listOf("QSqAO8D", AdManager.INTERSTITIAL_AD_UNIT, AdManager.INTERSTITIAL_AD_UNIT, AdManager.INTERSTITIAL_AD_UNIT), MobileAds.requests)
    }

    @Test
    fun premiumUserGetsNoAd() {
        setPremium(true)
        val container = showAds()
        // For a premium user the container is hidden and no ad view is added.
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.childCount)
        assertTrue(MobileAds.requests.isEmpty())
    }
}
