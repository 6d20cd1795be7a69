package consent

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/** Asks for the user's consent to ads where it is required, then runs [onReady] if ads may be requested. */
object ConsentManager {
    fun requestConsent(activity: Activity, onReady: () -> Unit) {
        val information = UserMessagingPlatform.getConsentInformation(activity)
        information.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                if (information.canRequestAds()) onReady()
            }
        }, {
            if (information.canRequestAds()) onReady()
        })
    }
}
