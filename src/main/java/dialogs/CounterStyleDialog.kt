/*
 * Builds a single-choice list with one label per CounterStyle: the style's name, two spaces, then
 * the current counter formatted in that style. The habit's stored style is preselected. The view
 * model is taken from the activity, so the dialog shares the picker screen's instance. Its counter
 * value is read once, when the dialog is built.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.CounterStylePickerViewModel
import com.norvelio.quitzilla.activities.formatCounter
import model.CounterStyle
import model.Habit

/**
 * "Pick more": every counter style, each shown with the habit's counter, the habit's own style
 * checked. The one picked goes to the picker screen's view model, which saves it.
 */
class CounterStyleDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The habit comes from the arguments set by newInstance; creating the dialog any other way
        // makes this !! throw.
        val habit = BundleCompat.getParcelable(requireArguments(), KEY_HABIT, Habit::class.java)!!
        val viewModel = ViewModelProvider(requireActivity())[CounterStylePickerViewModel::class.java]
        val styles = CounterStyle.entries
        val counter = viewModel.counterValue.value
        val labels = styles.map { "${it.name}  ${formatCounter(it, counter)}" }.toTypedArray()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.counter_style_title)
            .setSingleChoiceItems(labels, styles.indexOf(habit.counterStyle)) { dialog, which ->
                viewModel.selectStyle(styles[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY_HABIT = "habitItem"

        /**
         * Fragment arguments survive recreation, so after a configuration change the habit is read
         * from them again rather than kept in a field.
         */
        fun newInstance(habit: Habit) = CounterStyleDialog().apply {
            arguments = Bundle().apply { putParcelable(KEY_HABIT, habit) }
        }
    }
}
