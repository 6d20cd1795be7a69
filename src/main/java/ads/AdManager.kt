package ads

import android.app.Activity
import android.content.Context
import billing.BillingManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** How often an interstitial may show: at most one in [MIN_INTERVAL_MS], never to a premium user. */
class AdManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE)

    fun shouldShowInterstitial(): Boolean = !BillingManager.isPremium() &&
        System.currentTimeMillis() - prefs.getLong(KEY_LAST_SHOWN, 0) >= MIN_INTERVAL_MS

    fun markShown() = prefs.edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply()

    companion object {
        const val INTERSTITIAL_AD_UNIT = "interstitial"
        private const val KEY_LAST_SHOWN = "last_interstitial_time"
        private const val MIN_INTERVAL_MS = 3 * 60 * 1000L

        /** A manager over the application's own preferences, which hold all of its state. */
        @JvmStatic
        fun getInstance(context: Context): AdManager = AdManager(context.applicationContext)

        /** The screens' finish hook: an interstitial as the screen closes, when one is due. */
        @JvmStatic
        fun onActivityFinish(activity: Activity, isPremium: Boolean) {
            if (isPremium) return
            val manager = getInstance(activity)
            if (manager.shouldShowInterstitial()) {
                manager.markShown()
                activity.showInterstitial {}
            }
        }
    }
}

/** Loads an interstitial and shows it; [onClosed] runs when it closes, or at once when none can show. */
fun Activity.showInterstitial(onClosed: () -> Unit) {
    if (BillingManager.isPremium()) return onClosed()
    InterstitialAd.load(this, AdManager.INTERSTITIAL_AD_UNIT, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() = onClosed()
            }
            ad.show(this@showInterstitial)
        }
    })
}
