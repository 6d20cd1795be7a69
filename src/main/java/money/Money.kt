package money

import java.text.NumberFormat
import java.util.Currency

/** An amount in the currency of the given ISO code, as the locale writes money. */
fun formatMoney(amount: Double, currencyCode: String): String =
    NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(currencyCode) }.format(amount)
