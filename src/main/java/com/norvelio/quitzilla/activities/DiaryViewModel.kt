package com.norvelio.quitzilla.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.core.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.DiaryEntry
import model.Habit
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** One day of the diary, with its entries in time order. */
data class DiaryDay(val date: LocalDate, val entries: List<DiaryEntry>)

/** The days from today back to the quit day; [targetIndex] is the day the screen opens on. */
data class DiaryState(val habit: Habit? = null, val days: List<DiaryDay> = emptyList(), val targetIndex: Int = 0)

class DiaryViewModel : ViewModel() {
    private val _state = MutableStateFlow(DiaryState())
    val state: StateFlow<DiaryState> = _state.asStateFlow()
    private var target: LocalDate = LocalDate.now()

    /** Mode 0 opens on today; mode 1 on the day of [targetMillis]. */
    fun load(habit: Habit, mode: Int, targetMillis: Long) {
        target = if (mode == 1) localDate(targetMillis) else LocalDate.now()
        _state.value = _state.value.copy(habit = habit)
        refresh()
    }

    /** Reads the habit's entries again, such as after one was saved or deleted. */
    fun refresh() {
        val habit = _state.value.habit ?: return
        viewModelScope.launch {
            val byDay = App.repository.getDiaryEntries(habit.id).groupBy { localDate(it.timestamp) }
            val today = LocalDate.now()
            val first = minOf(localDate(habit.quitDate), byDay.keys.minOrNull() ?: today, today)
            val days = generateSequence(today) { it.minusDays(1) }.takeWhile { !it.isBefore(first) }
                .map { DiaryDay(it, byDay[it].orEmpty().sortedBy(DiaryEntry::timestamp)) }.toList()
            _state.value = DiaryState(habit, days, days.indexOfFirst { it.date == target }.coerceAtLeast(0))
        }
    }

    private fun localDate(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
}
