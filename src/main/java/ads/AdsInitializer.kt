/*
 * Queues blocks until the ad SDK has finished starting, and starts it only on the first call; once
 * the SDK is ready, later blocks run at once.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.MobileAds

/** Starts the ad SDK once and runs what waits for it. */
object AdsInitializer {
    private var ready = false
    private var started = false
    private val waiting = mutableListOf<() -> Unit>()

    fun runWhenReady(activity: Activity, block: () -> Unit) {
        if (ready) return block()
        waiting += block
        if (started) return
        started = true
        MobileAds.initialize(activity.applicationContext) {
            ready = true
            // The queue is copied and cleared before the blocks run, so each waiting block runs
            // exactly once.
            waiting.toList().also { waiting.clear() }.forEach { it() }
        }
    }
}
