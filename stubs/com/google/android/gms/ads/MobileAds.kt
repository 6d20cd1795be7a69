// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): the ad service
// can't be had here. It serves no ad content: a banner loads empty, an interstitial closes as soon as
// it is shown. It keeps the ad units requested, in order.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    /** The ad units requested so far. */
    @JvmStatic
    val requests = mutableListOf<String>()

    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor(val extras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }
        fun build() = AdRequest(extras)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adUnitId: String = ""
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        MobileAds.requests += adUnitId
        adListener?.onAdLoaded()
    }

    fun pause() {}
    fun resume() {}
    fun destroy() {}
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
