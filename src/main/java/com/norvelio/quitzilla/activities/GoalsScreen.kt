/*
 * Lists a habit's goals, each with its progress, a switch to force it as current, and, for
 * personal goals, a delete button. GoalsViewModel reads the goals and the time elapsed since the
 * repository's latest timestamp, then picks the current goal. Every write goes through change,
 * which writes, reloads and then restarts the habit's goal alarm chain. The shared goalsChanged
 * counter lets the creation screen trigger a reload. GoalsScreen is stateless and only renders
 * GoalsUiState and forwards events.
 */
package com.norvelio.quitzilla.activities

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.workers.WorkerGoalAlarmChain
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.Goal
import model.Habit

/**
 * The goals of a habit: tab 0 the preset goals, tab 1 the personal ones. The current goal is the
 * forced one, or else the shortest one not yet reached.
 */
data class GoalsUiState(
    val habitName: String = "",
    val selectedTab: Int = 0,
    val goals: List<Goal> = emptyList(),
    val elapsedMs: Long = 0,
    val currentGoalId: Long? = null,
) {
    /**
     * Tab 1 shows only personal goals, and any other tab value shows the rest. Filtering happens
     * here, so switching tabs needs no reload.
     */
    val shownGoals get() = goals.filter { it.isPersonal == (selectedTab == TAB_PERSONAL) }

    companion object {
        /**
         * Index of the personal tab; it matches the second title in the TabRow.
         */
        const val TAB_PERSONAL = 1
    }
}

class GoalsViewModel : ViewModel() {

    /**
     * Stays null until loadHabit; reload and change return early while it is null.
     */
    private var habit: Habit? = null
    private val _uiState = MutableStateFlow(GoalsUiState())
    val uiState: StateFlow<GoalsUiState> = _uiState.asStateFlow()

    /**
     * A StateFlow delivers its current value at once, so reload runs on construction too and
     * returns because no habit is set yet.
     */
    init {
        // A goal saved on another screen shows here on return.
        viewModelScope.launch { goalsChanged.collect { reload() } }
    }

    /** Reads the goals again on every call, so a goal created meanwhile shows on return. */
    fun loadHabit(habit: Habit) {
        this.habit = habit
        // The name shows right away, before the goals are read.
        _uiState.update { it.copy(habitName = habit.name) }
        viewModelScope.launch { reload() }
    }

    /**
     * Only the selection changes; shownGoals refilters the goals already held.
     */
    fun selectTab(tab: Int) = _uiState.update { it.copy(selectedTab = tab) }

    /** Makes the goal the current one (at most one per habit is forced), or lets it go. */
    fun setForceCurrentGoal(goal: Goal, force: Boolean) = change {
        // Works on the goals from the last reload and saves only those whose flag must change.
        // With A forced, forcing B saves A as false and B as true; unforcing B saves only B.
        _uiState.value.goals.forEach { g ->
            val forced = force && g.id == goal.id
            if (g.isForceCurrent != forced) App.repository().saveGoal(g.copy(isForceCurrent = forced))
        }
    }

    fun deletePersonalGoal(goal: Goal) {
        // Calls with preset goals are ignored.
        if (goal.isPersonal) change { App.repository().deleteGoal(goal.id) }
    }

    private fun change(write: suspend () -> Unit) {
        // The id is captured before launching, so the alarm chain restarts for this habit.
        val habitId = habit?.id ?: return
        viewModelScope.launch {
            write()
            // Reloading after the write updates the list and the current goal before the alarms
            // are rescheduled.
            reload()
            WorkerGoalAlarmChain.start(App.instance, habitId)
        }
    }

    private suspend fun reload() {
        val habitId = habit?.id ?: return
        val repository = App.repository()
        val goals = repository.getGoals(habitId)
        // Elapsed time is measured from the repository's latest timestamp for the habit, not from
        // the quit date.
        val elapsed = System.currentTimeMillis() - repository.getLatestTimestamp(habitId)
        // A forced goal wins; otherwise the shortest goal longer than the elapsed time is chosen.
        // With 3 days elapsed and goals of 1, 7 and 30 days, the 7-day goal is current. If every
        // goal is reached, the result is null.
        val current = goals.firstOrNull { it.isForceCurrent } ?: goals.filter { it.durationMs > elapsed }
            .minByOrNull { it.durationMs }
        _uiState.update { it.copy(goals = goals, elapsedMs = elapsed, currentGoalId = current?.id) }
    }

    /**
     * The counter is shared by all instances, so any GoalsViewModel alive reloads when it changes.
     */
    companion object {
        /** Counts the goals saved by ActivityGoalCreation. */
        val goalsChanged = MutableStateFlow(0)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GoalsScreen(
    uiState: GoalsUiState,
    onBack: () -> Unit,
    onTabSelected: (Int) -> Unit,
    onForceCurrentGoalChange: (Goal, Boolean) -> Unit,
    onDeletePersonalGoal: (Goal) -> Unit,
    onCreatePersonalGoal: () -> Unit,
) {
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(uiState.habitName) },
            navigationIcon = { TextButton(onClick = onBack) { Text(stringResource(R.string.habit_back)) } }
        )
    }) { padding ->
        Column(Modifier.padding(padding)) {
            // The order of the titles below sets each tab's index: presets are 0 and personal is
            // 1.
            TabRow(selectedTabIndex = uiState.selectedTab) {
                listOf(R.string.goals_tab_presets, R.string.goals_tab_personal).forEachIndexed { i, title ->
                    Tab(selected = i == uiState.selectedTab, onClick = { onTabSelected(i) },
                        text = { Text(stringResource(title)) })
                }
            }
            // The create button appears only on the personal tab.
            if (uiState.selectedTab == GoalsUiState.TAB_PERSONAL) {
                Button(onClick = onCreatePersonalGoal, modifier = Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.goal_create))
                }
            }
            LazyColumn {
                // Goal ids are used as keys so rows keep their state when the list changes.
                items(uiState.shownGoals, key = { it.id }) { goal ->
                    GoalRow(goal, uiState, onForceCurrentGoalChange, onDeletePersonalGoal)
                }
            }
        }
    }
}

@Composable
private fun GoalRow(
    goal: Goal,
    uiState: GoalsUiState,
    onForceCurrentGoalChange: (Goal, Boolean) -> Unit,
    onDeletePersonalGoal: (Goal) -> Unit,
) {
    // Elapsed time is divided by the duration and clamped to 0–1, with a floor of 1 ms to avoid
    // division by zero. Three days against seven shows about 0.43, and a reached goal shows full.
    val progress = (uiState.elapsedMs.toFloat() / goal.durationMs.coerceAtLeast(1)).coerceIn(0f, 1f)
    // The overline appears only on the row whose id matches currentGoalId.
    ListItem(
        headlineContent = { Text(goal.name) },
        overlineContent = if (goal.id == uiState.currentGoalId) {
            { Text(stringResource(R.string.goal_current)) }
        } else null,
        supportingContent = {
            Column {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.goal_force_current))
                    // Turning this on unforces any other forced goal, through setForceCurrentGoal.
                    Switch(checked = goal.isForceCurrent, onCheckedChange = { onForceCurrentGoalChange(goal, it) })
                    if (goal.isPersonal) {
                        // Only personal goals can be deleted.
                        TextButton(onClick = { onDeletePersonalGoal(goal) }) {
                            Text(stringResource(R.string.action_delete))
                        }
                    }
                }
            }
        }
    )
    // A divider follows every row.
    HorizontalDivider()
}
