/*
 * Keeps at most one loaded interstitial ad for users without premium. loadAd fills ad when a load
 * succeeds. showInterstitial takes that ad, shows it and starts the next load once it is
 * dismissed.
 */
package com.norvelio.quitzilla.ads

import android.app.Activity
import ads.AdManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** An interstitial loaded ahead for [activity], dropped when [owner] is destroyed. */
class AdInterstitial(private val activity: Activity, owner: LifecycleOwner) {
    private var ad: InterstitialAd? = null

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                ad = null
            }
        })
    }

    fun loadAd(isPremium: Boolean) {
        // Premium users never load, so showInterstitial finds no ad and only calls back.
        if (isPremium) return
        InterstitialAd.load(activity, AdManager.INTERSTITIAL_AD_UNIT, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                this@AdInterstitial.ad = ad
            }
        })
    }

    /** Shows the loaded ad, then loads the next; [onClosed] runs when it closes, or at once when none shows. */
    @JvmOverloads
    fun showInterstitial(isPremium: Boolean, onClosed: () -> Unit = {}) {
        val loaded = ad
        if (isPremium || loaded == null) return onClosed()
        // Cleared before showing, so the same ad can't show twice; a second call in the meantime
        // calls back at once.
        ad = null
        loaded.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Passes false, since only a non-premium user reaches a shown ad.
                loadAd(false)
                onClosed()
            }
        }
        loaded.show(activity)
    }
}
