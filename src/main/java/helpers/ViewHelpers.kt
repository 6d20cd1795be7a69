/*
 * Small UI helpers for screens: numbers formatted in the device's locale, keyboard hiding,
 * toggle-group tinting, and short messages and success or failure feedback handed on to
 * MessageHelper and ViewUtils.
 */
package helpers

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.graphics.ColorUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.text.NumberFormat
import utils.MessageHelper
import utils.ViewUtils

/** The amount with at most [maxDecimals] decimals, in the device's locale. */
fun Double.formatAmount(maxDecimals: Int, useGrouping: Boolean = true): String =
    NumberFormat.getNumberInstance().apply {
        // For example, 1234.567 with maxDecimals 2 formats as 1,234.57 in an English locale, or as
        // 1234.57 when useGrouping is false.
        maximumFractionDigits = maxDecimals
        isGroupingUsed = useGrouping
    }.format(this)

fun hideKeyboard(view: View) {
    ViewUtils.hideKeyboard(view)
    // Focus is cleared as well, so the view no longer holds the input focus it had while typing.
    view.clearFocus()
}

/** Tints the checked button of the group with [color] and the others with a pale shade of it. */
fun setToggleColor(group: MaterialButtonToggleGroup, color: Int) {
    // Order matters here. A ColorStateList takes the first state set that matches, and the empty
    // set matches every state, so it must come after the checked one.
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    val background = ColorStateList(states, intArrayOf(color, ColorUtils.setAlphaComponent(color, 38)))
    for (i in 0 until group.childCount) {
        (group.getChildAt(i) as? MaterialButton)?.apply {
            backgroundTintList = background
            strokeColor = ColorStateList.valueOf(color)
        }
    }
}

fun showMessage(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

fun showToast(context: Context, @StringRes text: Int) = MessageHelper.showToast(context, text)

fun signalSuccess(view: View) = ViewUtils.performSuccessFeedback(view)

fun signalFailure(view: View) = ViewUtils.performErrorFeedback(view)
