/*
 * Edits one of a habit's daily figures: money, minutes or times. The user types an amount for a
 * chosen period, and it is stored as a per-day value. HabitMetricViewModel keeps the text and
 * period for all three figures. editType decides which pair saveHabit reads and which habit field
 * it writes. HabitMetricEditorRoute composes only the input for editType, and MetricInput pairs
 * the text field with one chip per period. Typing clears any error; saving with an invalid value
 * sets one.
 */
package com.norvelio.quitzilla.activities

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.Habit

/** Which of the habit's daily figures ActivityHabitMetricEditor edits. */
enum class EditType(@StringRes val title: Int) {
    /**
     * title is the string resource used as the editor's top bar title.
     */
    MONEY(R.string.metric_money), TIME(R.string.metric_time), FREQUENCY(R.string.metric_frequency)
}

/** The period an amount is given for; the habit stores it per day. */
enum class MetricPeriod(val days: Int, @StringRes val label: Int) {
    /**
     * days is the divisor used to convert an amount to a daily value. A month counts as 30 days
     * and a year as 365, so 70 per WEEK is stored as 10 per day.
     */
    DAY(1, R.string.period_day), WEEK(7, R.string.period_week), MONTH(30, R.string.period_month),
    YEAR(365, R.string.period_year)
}

/**
 * Values are kept as typed text and parsed only on save; error is a string resource, or null when
 * there is none.
 */
data class HabitMetricState(
    val moneyAmount: String = "",
    val moneyPeriod: MetricPeriod = MetricPeriod.DAY,
    val timeMinutes: String = "",
    val timePeriod: MetricPeriod = MetricPeriod.DAY,
    val frequencyCount: String = "",
    val frequencyPeriod: MetricPeriod = MetricPeriod.DAY,
    @StringRes val error: Int? = null,
)

/** Edits one daily figure of a habit: money spent, minutes spent or times per day. */
class HabitMetricViewModel : ViewModel() {

    /**
     * Stays null until loadHabit; saveHabit returns early while it is null.
     */
    private var habit: Habit? = null
    /**
     * Defaults to MONEY until loadHabit sets it.
     */
    private var editType = EditType.MONEY
    private val _state = MutableStateFlow(HabitMetricState())
    val state: StateFlow<HabitMetricState> = _state.asStateFlow()

    /** Keeps what is typed for the same habit, so a recreation does not reset it. */
    fun loadHabit(habit: Habit, editType: EditType) {
        // Set before the id check, so the edited figure can change even when the habit stays the
        // same.
        this.editType = editType
        if (this.habit?.id == habit.id) return
        this.habit = habit
        // The fields start from the habit's stored daily values, so every period starts as DAY.
        _state.value = HabitMetricState(
            moneyAmount = plain(habit.dailyMoneySpending),
            timeMinutes = plain(habit.dailyTimeSpending),
            frequencyCount = plain(habit.dailyFrequency),
        )
    }

    /**
     * Editing text clears the error, but changing a period leaves it in place.
     */
    fun updateMoneyAmount(text: String) = _state.update { it.copy(moneyAmount = text, error = null) }
    fun updateMoneyPeriod(period: MetricPeriod) = _state.update { it.copy(moneyPeriod = period) }
    fun updateTimeMinutes(text: String) = _state.update { it.copy(timeMinutes = text, error = null) }
    fun updateTimePeriod(period: MetricPeriod) = _state.update { it.copy(timePeriod = period) }
    fun updateFrequencyCount(text: String) = _state.update { it.copy(frequencyCount = text, error = null) }
    fun updateFrequencyPeriod(period: MetricPeriod) = _state.update { it.copy(frequencyPeriod = period) }

    /**
     * Saves the edited figure as a daily value, then calls onSaved. A value that is no number, or
     * is negative, is refused with metric_invalid_value and nothing is saved.
     */
    fun saveHabit(onSaved: () -> Unit) {
        val current = habit ?: return
        val s = _state.value
        // Only the pair for the current editType is read; the other fields are ignored.
        val (text, period) = when (editType) {
            EditType.MONEY -> s.moneyAmount to s.moneyPeriod
            EditType.TIME -> s.timeMinutes to s.timePeriod
            EditType.FREQUENCY -> s.frequencyCount to s.frequencyPeriod
        }
        // A comma is accepted as the decimal point, so " 12,5 " parses as 12.5.
        val value = text.trim().replace(',', '.').toDoubleOrNull()
        if (value == null || value < 0) {
            _state.update { it.copy(error = R.string.metric_invalid_value) }
            return
        }
        // For example, 300 per MONTH becomes 300 / 30 = 10.0 per day.
        val daily = value / period.days
        val updated = when (editType) {
            EditType.MONEY -> current.copy(dailyMoneySpending = daily)
            EditType.TIME -> current.copy(dailyTimeSpending = daily)
            EditType.FREQUENCY -> current.copy(dailyFrequency = daily)
        }
        // Kept so that a later save builds on this change.
        habit = updated
        viewModelScope.launch {
            App.repository().saveHabit(updated)
            // Runs only after the habit has been saved.
            onSaved()
        }
    }

    /**
     * Whole numbers drop the ".0" suffix, so 10.0 shows as "10", while 2.5 stays "2.5".
     */
    private fun plain(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
}

/**
 * Stateless. It takes the view model's state and forwards all six change callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HabitMetricEditorRoute(
    editType: EditType,
    state: HabitMetricState,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    onMoneyAmountChange: (String) -> Unit,
    onMoneyPeriodChange: (MetricPeriod) -> Unit,
    onTimeMinutesChange: (String) -> Unit,
    onTimePeriodChange: (MetricPeriod) -> Unit,
    onFrequencyCountChange: (String) -> Unit,
    onFrequencyPeriodChange: (MetricPeriod) -> Unit,
) {
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(editType.title)) },
            navigationIcon = { TextButton(onClick = onBack) { Text(stringResource(R.string.habit_back)) } },
            actions = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.habit_save)) } }
        )
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            // Each branch passes the text, period and callbacks for its own figure, along with the
            // shared error.
            when (editType) {
                EditType.MONEY -> MetricInput(state.moneyAmount, R.string.metric_money_hint, state.error,
                    onMoneyAmountChange, state.moneyPeriod, onMoneyPeriodChange)
                EditType.TIME -> MetricInput(state.timeMinutes, R.string.metric_time_hint, state.error,
                    onTimeMinutesChange, state.timePeriod, onTimePeriodChange)
                EditType.FREQUENCY -> MetricInput(state.frequencyCount, R.string.metric_frequency_hint, state.error,
                    onFrequencyCountChange, state.frequencyPeriod, onFrequencyPeriodChange)
            }
        }
    }
}

@Composable
private fun MetricInput(
    value: String,
    @StringRes label: Int,
    @StringRes error: Int?,
    onValueChange: (String) -> Unit,
    period: MetricPeriod,
    onPeriodChange: (MetricPeriod) -> Unit,
) {
    // The error text appears under the field only while an error is set.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        isError = error != null,
        supportingText = error?.let { { Text(stringResource(it)) } },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
    // The chips wrap to a new line when they do not fit on one.
    FlowRow {
        // There is one chip per MetricPeriod, and the chip matching the current period is
        // selected.
        MetricPeriod.entries.forEach { p ->
            FilterChip(
                selected = p == period,
                onClick = { onPeriodChange(p) },
                label = { Text(stringResource(p.label)) },
                modifier = Modifier.padding(end = 8.dp)
            )
        }
    }
}
