/*
 * Edits one habit's money, time or frequency metric on a Compose screen, chosen by an EditType.
 * The start function puts the habit and the type's name into the intent, and onCreate reads them
 * back and hands them to the view model. The screen's state comes from the view model, and each
 * field change calls one of the view model's update methods. Back only hides the keyboard and
 * closes the screen, while confirm saves first.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import model.Habit
import model.resolve
import theme.AppTheme
import utils.ViewUtils

class ActivityHabitMetricEditor : BaseActivity() {

    private val viewModel: HabitMetricViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing habit throws, so the screen never opens without one.
        val habit = IntentCompat.getParcelableExtra(intent, EXTRA_HABIT_ITEM, Habit::class.java)
            ?: throw IllegalArgumentException("ActivityHabitMetricEditor started without habit")
        // If no type is given, MONEY is used; a name that matches no EditType makes valueOf throw.
        val editType = intent.getStringExtra(EXTRA_METRIC_EDIT_TYPE)
            ?.let(EditType::valueOf)
            ?: EditType.MONEY

        // onCreate runs again when the activity is recreated, so this call repeats each time with
        // the habit from the intent.
        viewModel.loadHabit(habit, editType)

        setContent {
            // The theme colour is the habit's own colour, resolved against this activity.
            AppTheme(Color(habit.color.resolve(this))) {
                val uiState by viewModel.state.collectAsStateWithLifecycle()
                HabitMetricEditorRoute(
                    editType = editType,
                    state = uiState,
                    onBack = { hideKeyboardAndFinish() },
                    onConfirm = { hideKeyboardAndConfirm() },
                    onMoneyAmountChange = viewModel::updateMoneyAmount,
                    onMoneyPeriodChange = viewModel::updateMoneyPeriod,
                    onTimeMinutesChange = viewModel::updateTimeMinutes,
                    onTimePeriodChange = viewModel::updateTimePeriod,
                    onFrequencyCountChange = viewModel::updateFrequencyCount,
                    onFrequencyPeriodChange = viewModel::updateFrequencyPeriod
                )
            }
        }
    }

    private fun hideKeyboardAndFinish() {
        ViewUtils.hideKeyboard(window.decorView)
        finish()
    }

    private fun hideKeyboardAndConfirm() {
        // Unlike back, this also clears focus, and finish runs only when saveHabit calls onSaved.
        ViewUtils.clearFocusAndHideKeyboard(window.decorView)
        viewModel.saveHabit(onSaved = ::finish)
    }

    companion object {
        private const val EXTRA_HABIT_ITEM = "habitItem"
        private const val EXTRA_METRIC_EDIT_TYPE = "metric_edit_type"

        fun start(context: Context, habit: Habit, editType: EditType) {
            val intent = Intent(context, ActivityHabitMetricEditor::class.java).apply {
                putExtra(EXTRA_HABIT_ITEM, habit)
                // The type is stored by name so that onCreate can rebuild it with valueOf.
                putExtra(EXTRA_METRIC_EDIT_TYPE, editType.name)
            }
            context.startActivity(intent)
        }
    }
}
