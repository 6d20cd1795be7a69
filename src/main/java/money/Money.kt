package money

/** An amount in the currency of the given ISO code, as the locale writes money. */
fun formatMoney(amount: Double, currencyCode: String): String = extensions.formatMoney(amount, currencyCode)
