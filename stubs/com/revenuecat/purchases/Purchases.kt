// Stand-in for RevenueCat's purchases SDK (com.revenuecat.purchases:purchases): billing can't be had
// here. Its own store sells the "default" offering but takes no payment: every purchase is refused
// and nothing is owned, so the app stays unpaid. Only a test may hand it another Store.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreTransaction

/** The store behind the purchases: what it sells, takes payment for and has sold. */
interface Store {
    fun offerings(): Offerings
    fun purchase(pkg: Package): StoreTransaction
    fun purchases(): List<StoreTransaction>
}

class Purchases private constructor() {

    var store: Store = UnpaidStore

    fun purchase(pkg: Package): Pair<StoreTransaction, CustomerInfo> {
        val transaction = store.purchase(pkg)
        return transaction to customerInfo()
    }

    fun restorePurchases(): CustomerInfo = customerInfo()

    /** Each product of the offerings unlocks the "premium" entitlement; a product with a free trial starts as a trial. */
    internal fun customerInfo(): CustomerInfo {
        val latest = store.purchases().maxByOrNull { it.purchaseTime }
            ?: return CustomerInfo(EntitlementInfos(emptyMap()))
        val product = store.offerings().all.values.flatMap { it.availablePackages }
            .map { it.product }.firstOrNull { it.id in latest.productIds }
        val period = if (product?.freeTrialPeriod != null) PeriodType.TRIAL else PeriodType.NORMAL
        return CustomerInfo(EntitlementInfos(mapOf("premium" to EntitlementInfo("premium", true, period))))
    }

    companion object {
        @JvmStatic
        val sharedInstance = Purchases()
    }
}

suspend fun Purchases.awaitOfferings(): Offerings = store.offerings()

/** The customer info of what the store has sold. */
fun Purchases.getCustomerInfoWith(onSuccess: (CustomerInfo) -> Unit) = onSuccess(customerInfo())

object UnpaidStore : Store {
    private val offering = Offering("default", listOf(
        Package("\$rc_annual", StoreProduct("premium_annual", "Premium, yearly", "P1W")),
        Package("\$rc_lifetime", StoreProduct("premium_lifetime", "Premium, lifetime", null))
    ))

    override fun offerings() = Offerings(offering, mapOf(offering.identifier to offering))

    override fun purchase(pkg: Package): StoreTransaction =
        throw PurchasesException(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "This build takes no payment"))

    override fun purchases(): List<StoreTransaction> = emptyList()
}

class Offerings(val current: Offering?, val all: Map<String, Offering>)

class Offering(val identifier: String, val availablePackages: List<Package>)

class Package(val identifier: String, val product: StoreProduct)

class StoreProduct(val id: String, val title: String, val freeTrialPeriod: String?)

class CustomerInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo(val identifier: String, val isActive: Boolean, val periodType: PeriodType)

enum class PeriodType { NORMAL, INTRO, TRIAL }

enum class PurchasesErrorCode { PurchaseNotAllowedError, StoreProblemError, NetworkError }

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String get() = underlyingErrorMessage ?: code.name
}

class PurchasesException(val error: PurchasesError) : Exception(error.message)
