// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the consent service can't be had here. It has no consent form to show, so consent is never
// required and ads may be requested once the consent information is updated.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class FormError(val message: String)

class ConsentInformation internal constructor() {
    private var updated = false

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onUpdated: () -> Unit,
        onFailure: (FormError) -> Unit
    ) {
        updated = true
        onUpdated()
    }

    fun canRequestAds(): Boolean = updated
}

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) = onDismissed(null)
}
