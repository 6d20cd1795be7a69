/*
 * Shows a standard-size AdMob banner in a given container, or hides the container for premium
 * users. Each non-premium loadAd makes a new AdView and ties its resume, pause and destroy to the
 * owner's lifecycle.
 */
package com.norvelio.quitzilla.ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/** A banner of the ad unit [adUnitId], paused, resumed and destroyed with [owner]. */
class AdBanner(
    private val activity: Activity,
    private val adUnitId: String,
    private val collapsible: Boolean,
    private val owner: LifecycleOwner
) {
    /** Puts the banner in [container] and requests an ad; a premium user gets none and no space. */
    fun loadAd(container: FrameLayout, isPremium: Boolean) {
        // Clears any earlier banner first, so calling loadAd again replaces it rather than
        // stacking, and a user who became premium loses it.
        container.removeAllViews()
        if (isPremium) {
            container.visibility = View.GONE
            return
        }
        val adView = AdView(activity).also {
            it.adUnitId = adUnitId
            it.adSize = AdSize.BANNER
        }
        container.visibility = View.VISIBLE
        container.addView(adView)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = adView.resume()
            override fun onPause(owner: LifecycleOwner) = adView.pause()
            override fun onDestroy(owner: LifecycleOwner) = adView.destroy()
        })
        val request = AdRequest.Builder()
        // These extras ask AdMob for a collapsible banner anchored at the bottom.
        if (collapsible) request.addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("collapsible" to "bottom"))
        adView.loadAd(request.build())
    }
}
