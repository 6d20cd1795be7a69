/*
 * Shows a subscription paywall inside an activity, choosing between a billing-unavailable notice,
 * an already-subscribed notice, or a RevenueCat paywall for the current offering. start() puts an
 * optional placement identifier in the intent; onCreate sets up Compose content that picks the
 * screen, and PaywallScreen loads offerings before passing a listener to the paywall. That
 * listener updates BillingManager on purchase or restore, gives feedback, posts
 * PremiumStatusChanged and opens follow-up screens based on the placement extra and trial status.
 * Errors go to Crashlytics and are shown in a dialog only while the activity is resumed.
 */
package com.norvelio.quitzilla.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import billing.BillingManager
import billing.InfoScreen
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.awaitOfferings
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.ui.revenuecatui.Paywall
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener
import com.revenuecat.purchases.ui.revenuecatui.PaywallOptions
import core.AppEvent
import theme.AppTheme
import core.EventBus
import utils.MessageHelper
import utils.ViewUtils

class ActivityPremium : BaseActivity() {
    companion object {
        @JvmOverloads
        fun start(context: Context, placement: Placement? = null) {
            val intent = Intent(context, ActivityPremium::class.java)

            // The extra is only set for a non-null placement, so without one getStringExtra later
            // returns null and the onboarding branches never match.
            if (placement != null) {
                intent.putExtra("REVENUE_CAT_PLACEMENT_IDENTIFIER", placement.identifier)
            }

            context.startActivity(intent)
        }
    }

    /**
     * identifier is the exact string stored in the intent extra and compared against it after
     * purchase and restore.
     */
    enum class Placement(
        val identifier: String
    ) {
        ONBOARDING("onboarding")
    }

    @Composable
    fun PaywallScreen() {
        // These three states drive the when below; isLoading starts true, so the spinner shows
        // until the fetch ends.
        var offering by remember { mutableStateOf<Offering?>(null) }
        var isError by remember { mutableStateOf(false) }
        var isLoading by remember { mutableStateOf(true) }

        // The Unit key runs the fetch once when the composable enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            try {
                val offerings = Purchases.sharedInstance.awaitOfferings()
                offering = offerings.current
            } catch (e: PurchasesException) {
                Log.e("PaywallScreen", "Failed to fetch offerings", e)
                FirebaseCrashlytics.getInstance().recordException(e)
                isError = true
            } finally {
                // Clearing isLoading in finally moves the screen on after both success and
                // failure.
                isLoading = false
            }
        }

        when {
            isLoading -> { Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.primary
                )
            }
            }

            (isError || offering == null) -> {
                // offerings.current can be null without an exception, so this screen covers both a
                // failed fetch and a missing current offering.
                InfoScreen(
                    titleRes = R.string.error_purchases_unavailable_title,
                    messageRes = R.string.error_purchases_unavailable_message,
                    iconRes = R.drawable.ic_close,
                    onConfirm = { finish() }
                )
            }

            else -> {
                // let is used because offering is a delegated var and cannot be smart-cast to
                // non-null.
                offering?.let { currentOffering ->
                    val options = PaywallOptions.Builder(dismissRequest = { finish() })
                        .setOffering(currentOffering)
                        .setListener(object : PaywallListener {
                            override fun onPurchaseCompleted(customerInfo: CustomerInfo, storeTransaction: StoreTransaction) {
                                BillingManager.updateCustomerInfo(customerInfo)
                                ViewUtils.performSuccessFeedback(findViewById(R.id.compose_view))

                                // The placement is read from this activity's own intent, as set by
                                // start().
                                val placement = intent.getStringExtra("REVENUE_CAT_PLACEMENT_IDENTIFIER")
                                val isTrial = customerInfo.entitlements["premium"]?.periodType == PeriodType.TRIAL

                                // Order matters: the onboarding check comes first, so an
                                // onboarding purchase goes to ActivityAfterOnboardingPurchase
                                // without posting PremiumStatusChanged, even if it is a trial. A
                                // trial from any other placement posts the event and then opens
                                // ActivityInAppTrialStarted.
                                when {
                                    placement == Placement.ONBOARDING.identifier -> ActivityAfterOnboardingPurchase.start(this@ActivityPremium)
                                    isTrial -> {
                                        EventBus.post(AppEvent.PremiumStatusChanged)
                                        ActivityInAppTrialStarted.start(this@ActivityPremium)
                                    }
                                    else -> EventBus.post(AppEvent.PremiumStatusChanged)
                                }
                                // The paywall activity closes after any follow-up activity has
                                // been started.
                                finish()
                            }

                            override fun onPurchaseError(error: PurchasesError) {
                                showError(this@ActivityPremium, error.message)
                            }

                            override fun onRestoreCompleted(customerInfo: CustomerInfo) {
                                BillingManager.updateCustomerInfo(customerInfo)
                                // The restore result is checked after BillingManager is updated;
                                // if the user is still not premium, nothing is shown.
                                if (BillingManager.isPremium()) {
                                    ViewUtils.performSuccessFeedback(findViewById(R.id.compose_view))

                                    // Like the purchase path, the status event is skipped for the
                                    // onboarding placement.
                                    if (intent.getStringExtra("REVENUE_CAT_PLACEMENT_IDENTIFIER")
                                        != Placement.ONBOARDING.identifier) {
                                        EventBus.post(AppEvent.PremiumStatusChanged)
                                    }
                                    MessageHelper.showMessage(this@ActivityPremium, R.string.msg_restore_purchase_success)
                                }
                            }

                            override fun onRestoreError(error: PurchasesError) {
                                showError(this@ActivityPremium, error.message)
                            }
                        })
                        .build()

                    Paywall(options = options)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_premium)

        // The !! throws if the fragment_premium layout has no view with this id.
        findViewById<ComposeView>(R.id.compose_view)!!.setContent {
            AppTheme {
                // Billing availability is checked before premium status, so a device without
                // billing sees the billing error even if premium is cached.
                when {
                    !MessageHelper.isBillingAvailable(this@ActivityPremium) -> {
                        InfoScreen(
                            titleRes = R.string.error_billing_unavailable_title,
                            messageRes = R.string.error_billing_unavailable_message,
                            iconRes = R.drawable.ic_close,
                            onConfirm = { finish() }
                        )
                    }
                    BillingManager.isPremium() -> {
                        InfoScreen(
                            titleRes = R.string.msg_subscription_is_active_title,
                            messageRes = R.string.premium_fragment_no_payments_message,
                            iconRes = R.drawable.ic_check_circle,
                            onConfirm = { finish() }
                        )
                    }
                    else -> {
                        PaywallScreen()
                    }
                }
            }
        }

        // Runs on every onCreate, including when the activity is recreated, and overwrites the
        // previous time.
        recordLaunchTime()
    }

    override fun onAppEvent(event: AppEvent) {
        // PremiumStatusChanged is ignored here, including the copies this activity posts itself,
        // while all other events still go to BaseActivity.
        if (event !is AppEvent.PremiumStatusChanged) super.onAppEvent(event)
    }

    private fun showError(context: Context?, msg: String?) {
        // The exception is recorded whether or not the dialog can be shown.
        FirebaseCrashlytics.getInstance().recordException(Exception("PremiumActivity Error: $msg"))
        // The feedback and dialog only run when the activity is at least RESUMED and the context
        // is non-null, so errors that arrive in the background are only logged.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) context?.let {
            ViewUtils.performErrorFeedback(findViewById(R.id.compose_view))
            MaterialAlertDialogBuilder(it).setMessage(msg).show()
        }
    }

    private fun recordLaunchTime() {
        // apply() saves the value in the background without blocking.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putLong("last_premium_launch_time", System.currentTimeMillis())
            .apply()
    }


}
