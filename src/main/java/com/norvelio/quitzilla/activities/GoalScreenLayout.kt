/*
 * Creates a personal goal for a habit. GoalCreationViewModel holds the picked moment and the start
 * it is measured from, and GoalScreenLayout shows both along with the whole days between them.
 * Calls must follow this order: init sets the start, saveTime records the moment, and runIfPremium
 * saves a Goal whose duration is the moment minus the start. After the save completes, it bumps
 * GoalsViewModel.goalsChanged so the goals list reloads, restarts the habit's goal alarm chain,
 * and finally calls onSaved.
 */
package com.norvelio.quitzilla.activities

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.BillingManager
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.workers.WorkerGoalAlarmChain
import dialogs.DatePick
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.Goal
import model.Habit
import paywall.PremiumGate
import paywall.PremiumGateDialog
import java.text.DateFormat
import java.util.Calendar

/**
 * A personal goal of a habit: a moment in the future, measured from the start of the habit's
 * current period. It is saved as a personal goal, and the habit's goal alarms are set again.
 */
class GoalCreationViewModel : ViewModel() {

    /**
     * Stays null until init; runIfPremium does nothing while it is null.
     */
    private var habit: Habit? = null
    /**
     * Stays null until saveTime; while it is null, the layout disables Save and runIfPremium
     * returns early.
     */
    private val _dateMillis = MutableStateFlow<Long?>(null)
    val dateMillis: StateFlow<Long?> = _dateMillis.asStateFlow()
    /**
     * Stays 0 until init sets it.
     */
    private val _startDateMillis = MutableStateFlow(0L)
    val startDateMillis: StateFlow<Long> = _startDateMillis.asStateFlow()

    /** The date picked last, kept for a time picker restored after recreation. */
    var selectedDate: DatePick? = null
        private set

    fun init(habit: Habit) {
        // The same habit id keeps the current start and picked moment, so a recreated screen does
        // not lose them.
        if (this.habit?.id == habit.id) return
        this.habit = habit
        // The quit date is shown first, then replaced once the coroutine below has read the
        // repository's latest timestamp.
        _startDateMillis.value = habit.quitDate
        viewModelScope.launch { _startDateMillis.value = App.repository().getLatestTimestamp(habit.id) }
    }

    fun setDatePick(pick: DatePick) {
        selectedDate = pick
    }

    /** The goal's moment; month runs from 1 to 12. */
    fun saveTime(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        // Calendar months start at 0, so month 1 becomes 0. The moment is in the default time
        // zone, with seconds and milliseconds set to zero.
        _dateMillis.value = Calendar.getInstance().apply {
            set(year, month - 1, day, hour, minute, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /** Saves the goal, then calls onSaved; for a free user, or without a moment picked, nothing is saved. */
    fun runIfPremium(onSaved: () -> Unit) {
        // A free user gets no save and no callback here.
        if (!BillingManager.isPremium()) return
        val habit = habit ?: return
        val date = _dateMillis.value ?: return
        // durationMs is measured from the current start. For example, a start of 1_000 ms and a
        // moment of 86_401_000 ms give 86_400_000, which is one day.
        val goal = Goal(
            habitId = habit.id,
            name = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date),
            durationMs = date - _startDateMillis.value,
            hexColor = PERSONAL_GOAL_COLOR,
            isPersonal = true
        )
        // Saving comes first so the goals screen's reload and the alarm chain both see the new
        // goal; onSaved runs last.
        viewModelScope.launch {
            App.repository().saveGoal(goal)
            // StateFlow emits only when its value changes, so the counter is incremented rather
            // than set.
            GoalsViewModel.goalsChanged.update { it + 1 }
            WorkerGoalAlarmChain.start(App.instance, habit.id)
            onSaved()
        }
    }

    private companion object {
        /**
         * Every personal goal is saved with this colour.
         */
        const val PERSONAL_GOAL_COLOR = "#3F51B5"
    }
}

/**
 * Stateless. The view model's flows and callbacks are passed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GoalScreenLayout(
    selectedDateMillis: Long?,
    startDateMillis: Long,
    isPremium: Boolean,
    premiumGate: PremiumGate,
    onBack: () -> Unit,
    onPickDate: () -> Unit,
    onSave: () -> Unit,
) {
    // Uses the default locale with a medium date and short time, matching the goal name that
    // runIfPremium builds.
    val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.goal_create)) },
            navigationIcon = { TextButton(onClick = onBack) { Text(stringResource(R.string.habit_back)) } }
        )
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            Text(stringResource(R.string.goal_start, format.format(startDateMillis)))
            Spacer(Modifier.height(16.dp))
            OutlinedButton(onClick = onPickDate) {
                Text(selectedDateMillis?.let { format.format(it) } ?: stringResource(R.string.goal_pick_date))
            }
            if (selectedDateMillis != null) {
                // This is integer division by the milliseconds in a day, so partial days are
                // dropped: 36 hours shows as 1.
                val days = (selectedDateMillis - startDateMillis) / 86_400_000L
                Text(stringResource(R.string.goal_days, days), style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(16.dp))
            // Enabled only once a moment is picked.
            Button(onClick = onSave, enabled = selectedDateMillis != null) {
                // A free user sees the save_premium label on the same button.
                Text(stringResource(if (isPremium) R.string.habit_save else R.string.save_premium))
            }
        }
    }
    // Composed outside the Scaffold on every pass and driven by premiumGate.
    PremiumGateDialog(premiumGate)
}
