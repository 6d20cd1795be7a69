/*
 * Builds three small dialogs, each wrapping one input view in a MaterialAlertDialogBuilder. Each
 * calls its callback only from the OK button; cancel and dismissal call nothing. Every show
 * returns the dialog already shown, so the caller can keep it and dismiss it later.
 */
package dialogs

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks for an amount of money; hands on the text as typed. */
class AmountInputDialog(
    private val initialValue: String,
    private val onConfirmed: (String) -> Unit,
) {
    fun show(activity: Activity): AlertDialog {
        val input = EditText(activity).apply {
            // The keyboard offers digits and a decimal point, but the text is handed on unparsed,
            // so parsing it and handling empty text are up to the callback.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(initialValue)
            setSelection(text.length)
        }
        return MaterialAlertDialogBuilder(activity)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirmed(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/** Asks for a duration in hours and minutes; hands on the total minutes. */
class TimeInputDialog(
    private val initialMinutes: Int,
    private val onConfirmed: (Int) -> Unit,
) {
    fun show(activity: Activity): AlertDialog {
        // initialMinutes 90 shows 1 hour and 30 minutes. OK recombines the pickers as hours × 60 +
        // minutes, so totals run from 0 to 23 × 60 + 59 = 1439.
        val hours = NumberPicker(activity).apply { minValue = 0; maxValue = 23; value = initialMinutes / 60 }
        val minutes = NumberPicker(activity).apply { minValue = 0; maxValue = 59; value = initialMinutes % 60 }
        val row = LinearLayout(activity).apply {
            gravity = Gravity.CENTER
            addView(hours)
            addView(minutes)
        }
        return MaterialAlertDialogBuilder(activity)
            .setView(row)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirmed(hours.value * 60 + minutes.value) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

/** Asks for a line of text, such as a new name; blank text is not handed on. */
class TextInputDialog(
    private val context: Context,
    private val initialText: String,
    private val onConfirmed: (String) -> Unit,
) {
    fun show(): AlertDialog {
        val input = EditText(context).apply { setText(initialText); setSelection(text.length) }
        // Surrounding spaces are trimmed before the check, so "  ab " hands on "ab" and an
        // all-space entry hands on nothing.
        return MaterialAlertDialogBuilder(context)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onConfirmed)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
