package billing

import com.revenuecat.purchases.CustomerInfo

/** The user's premium state, the one every gate asks: the "premium" entitlement of the last customer info. */
object BillingManager {
    @Volatile
    private var premium = false

    @JvmStatic
    fun updateCustomerInfo(customerInfo: CustomerInfo) {
        premium = customerInfo.entitlements["premium"]?.isActive == true
    }

    @JvmStatic
    fun isPremium(): Boolean = premium
}
