// Stand-in for RevenueCat's StoreTransaction (com.revenuecat.purchases:purchases): see Purchases.kt.
package com.revenuecat.purchases.models

class StoreTransaction(val orderId: String, val productIds: List<String>, val purchaseTime: Long)
