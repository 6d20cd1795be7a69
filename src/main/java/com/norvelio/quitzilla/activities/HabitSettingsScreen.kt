package com.norvelio.quitzilla.activities

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.Habit
import model.HabitAppearance
import model.HabitIcon

/** Holds the habit that ActivityHabitSettings edits; each change is saved at once. */
class HabitSettingsViewModel : ViewModel() {

    private val _habit = MutableStateFlow<Habit?>(null)
    val habit: StateFlow<Habit?> = _habit.asStateFlow()

    /** Keeps the habit already held for the same id, so a recreation does not undo a change. */
    fun setHabit(habit: Habit) {
        if (_habit.value?.id != habit.id) _habit.value = habit
    }

    /** Takes the habit again from the store, where another screen may have changed it. */
    fun reload() {
        val id = _habit.value?.id ?: return
        viewModelScope.launch { App.repository().getHabit(id)?.let { _habit.value = it } }
    }

    fun setColor(color: HabitAppearance) = save { it.copy(color = color) }

    fun setIcon(icon: HabitIcon) = save { it.copy(icon = icon) }

    /** A blank name is refused. */
    fun rename(name: String) {
        if (name.isNotBlank()) save { it.copy(name = name.trim()) }
    }

    private fun save(change: (Habit) -> Habit) {
        val updated = change(_habit.value ?: return)
        _habit.value = updated
        viewModelScope.launch { App.repository().saveHabit(updated) }
    }
}

/**
 * Recreates the screen when the habit's colour differs from the one it was started with, so that
 * the theme takes the new colour; the intent then carries the changed habit.
 */
fun BaseActivity.recreateOnHabitColorChange(habit: Habit) {
    val shown = IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
    if (shown?.color == habit.color) return
    intent.putExtra("habitItem", habit)
    recreate()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HabitSettingsScreen(
    habit: Habit?,
    onColorClick: () -> Unit,
    onCounterStyleClick: () -> Unit,
    onIconClick: () -> Unit,
    onRenameClick: () -> Unit,
) {
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(R.string.habit_settings_title)) }) }) { padding ->
        if (habit == null) return@Scaffold
        Column(Modifier.padding(padding)) {
            SettingRow(stringResource(R.string.habit_settings_name), habit.name, onRenameClick)
            SettingRow(stringResource(R.string.habit_settings_color), habit.color.name, onColorClick) {
                Box(Modifier.size(24.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
            }
            SettingRow(stringResource(R.string.habit_settings_icon), habit.icon.name, onIconClick)
            SettingRow(stringResource(R.string.habit_settings_counter_style), habit.counterStyle.name, onCounterStyleClick)
        }
    }
}

@Composable
private fun SettingRow(title: String, value: String, onClick: () -> Unit, trailing: @Composable (() -> Unit)? = null) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(value) },
        trailingContent = trailing,
        modifier = Modifier.clickable(onClick = onClick)
    )
    HorizontalDivider()
}

/** Lists the colours; the one picked is handed on. */
fun HabitAppearance.Companion.showPicker(activity: Activity, onPicked: (HabitAppearance) -> Unit) =
    showEnumPicker(activity, R.string.habit_settings_color, HabitAppearance.entries, onPicked)

/** Lists the icons; the one picked is handed on. */
fun HabitIcon.Companion.showPicker(activity: Activity, onPicked: (HabitIcon) -> Unit) =
    showEnumPicker(activity, R.string.habit_settings_icon, HabitIcon.entries, onPicked)

private fun <E : Enum<E>> showEnumPicker(activity: Activity, title: Int, entries: List<E>, onPicked: (E) -> Unit) {
    MaterialAlertDialogBuilder(activity)
        .setTitle(title)
        .setItems(entries.map { it.name }.toTypedArray()) { _, which -> onPicked(entries[which]) }
        .show()
}
