package extensions

import android.content.Context
import android.view.View
import com.google.android.material.button.MaterialButtonToggleGroup
import java.text.NumberFormat
import java.util.Currency
import app.helpers.ColorUtils
import utils.ViewUtils

/** The amount in [currency], an ISO code (its symbol is shown) or else a symbol put after it. */
fun formatMoney(amount: Double, currency: String): String {
    val code = runCatching { Currency.getInstance(currency) }.getOrNull()
        ?: return "${NumberFormat.getNumberInstance().apply { maximumFractionDigits = 2 }.format(amount)} $currency".trim()
    return NumberFormat.getCurrencyInstance().apply { this.currency = code }.format(amount)
}

fun View.hideKeyboard() = helpers.hideKeyboard(this)

fun View.performTapFeedback() = ViewUtils.performClickFeedback(this)

/** The colour the theme gives the attribute [attr]. */
fun resolveColor(context: Context, attr: Int): Int = ColorUtils.resolveAttrColor(context, attr)

fun MaterialButtonToggleGroup.setToggleColor(color: Int) = helpers.setToggleColor(this, color)
