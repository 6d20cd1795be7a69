/*
 * Lets the user choose how a habit's counter is displayed. CounterStylePickerViewModel takes the
 * habit once, exposes the chosen style and an elapsed time, and saves a copy of the habit with the
 * new style on each pick. formatCounter turns elapsed milliseconds into text for a style.
 * CounterStyleScreen draws that preview above one radio row per CounterStyle constant and passes
 * clicks back through its callbacks.
 */
package com.norvelio.quitzilla.activities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.CounterStyle
import model.Habit

/** The counter style of one habit: the style picked is saved at once. */
class CounterStylePickerViewModel : ViewModel() {

    /**
     * The latest copy of the habit. Each selectStyle replaces it, so a later save builds on the
     * previous pick.
     */
    private var habit: Habit? = null
    private val _selectedStyle = MutableStateFlow(CounterStyle.FULL)
    val selectedStyle: StateFlow<CounterStyle> = _selectedStyle.asStateFlow()

    /** The time since the habit's current period began, in ms, that the preview shows. */
    private val _counterValue = MutableStateFlow(0L)
    val counterValue: StateFlow<Long> = _counterValue.asStateFlow()

    /** Keeps the style already picked for the same habit, so a recreation does not undo it. */
    fun setHabit(habit: Habit) {
        if (this.habit?.id == habit.id) return
        this.habit = habit
        _selectedStyle.value = habit.counterStyle
        // First estimate from the quit date. It is shown until the repository's latest timestamp
        // arrives.
        _counterValue.value = System.currentTimeMillis() - habit.quitDate
        viewModelScope.launch {
            // Replaces the estimate with the time since the habit's latest recorded timestamp.
            _counterValue.value = System.currentTimeMillis() - App.repository().getLatestTimestamp(habit.id)
        }
    }

    fun selectStyle(style: CounterStyle) {
        // Does nothing before setHabit. The habit is copied with only the style changed, and that
        // copy is both kept and saved.
        val updated = (habit ?: return).copy(counterStyle = style)
        habit = updated
        _selectedStyle.value = style
        // The style flow changes at once. The save runs in the background and nothing waits for
        // it.
        viewModelScope.launch { App.repository().saveHabit(updated) }
    }
}

/** The counter as the style shows it: all units, days only, or hours only. */
fun formatCounter(style: CounterStyle, millis: Long): String {
    // A negative duration, such as a timestamp in the future, counts as zero. Milliseconds become
    // whole minutes, rounded down.
    val minutes = maxOf(millis, 0L) / 60_000
    // Example: 90,061,000 ms is 1501 minutes. 1501/1440 gives 1 day, 1501/60 gives 25 hours, 25 %
    // 24 gives 1, and 1501 % 60 gives 1, so the result is "1d 1h 1m". DAYS would give "1d" and
    // HOURS "25h".
    return when (style) {
        CounterStyle.DAYS -> "${minutes / 1440}d"
        CounterStyle.HOURS -> "${minutes / 60}h"
        else -> "${minutes / 1440}d ${minutes / 60 % 24}h ${minutes % 60}m"
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CounterStyleScreen(
    selectedStyle: CounterStyle,
    counterValue: Long,
    onClose: () -> Unit,
    onStyleSelected: (CounterStyle) -> Unit,
    onPickMoreClick: () -> Unit,
) {
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.counter_style_title)) },
            navigationIcon = {
                TextButton(onClick = onClose) { Text(stringResource(R.string.habit_close)) }
            }
        )
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            Text(formatCounter(selectedStyle, counterValue), style = MaterialTheme.typography.displaySmall)
            // One row per constant, in declaration order, labelled with the constant's name. Both
            // the row and its radio button report the click.
            CounterStyle.entries.forEach { style ->
                Row(
                    Modifier.fillMaxWidth().clickable { onStyleSelected(style) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = style == selectedStyle, onClick = { onStyleSelected(style) })
                    Text(style.name)
                }
            }
            // What picking more leads to is left to the caller.
            TextButton(onClick = onPickMoreClick) { Text(stringResource(R.string.counter_style_pick_more)) }
        }
    }
}
