/*
 * Loads every habit from the app repository and publishes each one, paired with its count and
 * records, through a read-only state flow.
 */
package com.norvelio.quitzilla.widget

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.core.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetConfigureCounterViewModel : ViewModel() {
    private val repository = App.getRepository()

    /**
     * Empty until the first loadHabits finishes; each later call replaces the whole list.
     */
    private val _habits = MutableStateFlow<List<HabitDisplayItem>>(emptyList())
    val habits: StateFlow<List<HabitDisplayItem>> = _habits.asStateFlow()

    fun loadHabits() {
        viewModelScope.launch {
            // Repository reads run on a background dispatcher, with two extra queries per habit,
            // and the list is published only once it is fully built.
            val result = withContext(Dispatchers.Default) {
                val allHabits = repository.getAllHabits()
                allHabits.map { habit ->
                    HabitDisplayItem(
                        habit = habit,
                        lastEntryTimestamp = repository.getCount(habit.id),
                        goals = repository.getRecords(habit.id),
                    )
                }
            }
            _habits.value = result
        }
    }
}
