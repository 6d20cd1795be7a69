// Stand-in for RevenueCat's paywall (com.revenuecat.purchases:purchases-ui): a plain list of the
// offering's packages with a purchase button each, a restore button and a close button, reporting
// to the PaywallListener through the stand-in Purchases.
package com.revenuecat.purchases.ui.revenuecatui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.models.StoreTransaction

interface PaywallListener {
    fun onPurchaseCompleted(customerInfo: CustomerInfo, storeTransaction: StoreTransaction) {}
    fun onPurchaseError(error: PurchasesError) {}
    fun onRestoreCompleted(customerInfo: CustomerInfo) {}
    fun onRestoreError(error: PurchasesError) {}
}

class PaywallOptions private constructor(
    val offering: Offering?,
    val listener: PaywallListener?,
    val dismissRequest: () -> Unit
) {
    class Builder(private val dismissRequest: () -> Unit) {
        private var offering: Offering? = null
        private var listener: PaywallListener? = null
        fun setOffering(offering: Offering?) = apply { this.offering = offering }
        fun setListener(listener: PaywallListener?) = apply { this.listener = listener }
        fun build() = PaywallOptions(offering, listener, dismissRequest)
    }
}

@Composable
fun Paywall(options: PaywallOptions) {
    val purchases = Purchases.sharedInstance
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no offering set, the library's paywall shows the current offering; here a null
        // offering leaves no package buttons, only Restore and Close.
        options.offering?.availablePackages?.forEach { pkg ->
            Button(onClick = {
                try {
                    val (transaction, info) = purchases.purchase(pkg)
                    options.listener?.onPurchaseCompleted(info, transaction)
                } catch (e: PurchasesException) {
                    options.listener?.onPurchaseError(e.error)
                }
            }) { Text(pkg.product.title) }
        }
        TextButton(onClick = {
            try {
                options.listener?.onRestoreCompleted(purchases.restorePurchases())
            } catch (e: PurchasesException) {
                options.listener?.onRestoreError(e.error)
            }
        }) { Text("Restore purchases") }
        TextButton(onClick = options.dismissRequest) { Text("Close") }
    }
}
