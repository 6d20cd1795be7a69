/*
 * Turns one habit's diary entries into two chart feeds: abstinence periods split at each reset,
 * and the entries that spent money or time. load stores the habit and calls refresh, which reads
 * and sorts the entries into records. The combine flows then recompute whenever records, a bar
 * count, the spending type or a selection changes, and they hold a result eagerly from
 * construction. moneySaved and timeSaved read the same habit and records for the period a chart
 * passes in, so before load they count the daily cost as 0.
 */
package com.norvelio.quitzilla.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.enums.SpendingType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import model.DiaryEntry
import model.Habit
import preferences.AppPreferences

/** One abstinence period: from the quit date or a reset to the next reset, or to now ([isDimmed], still running). */
data class PeriodPoint(val durationMs: Long, val isDimmed: Boolean, val start: Long, val end: Long)

/** How many of the latest bars a chart shows; [value] is saved in the settings, 0 for all. */
enum class PeriodCount(val value: Int) {
    /**
     * ALL's 0 marks no limit: the private takeLast below returns the whole list for it instead of
     * taking 0 items.
     */
    LAST_10(10), LAST_25(25), ALL(0);

    companion object {
        /**
         * A stored value that matches no constant falls back to LAST_10.
         */
        fun fromValue(value: Int) = entries.firstOrNull { it.value == value } ?: LAST_10
    }
}

class HabitStatisticChartsViewModel : ViewModel() {
    private var habit: Habit? = null
    /**
     * All entries of the habit, oldest first; only refresh writes it, and both the flows and
     * entriesIn read it.
     */
    private val records = MutableStateFlow<List<DiaryEntry>>(emptyList())
    /**
     * null until the user taps a bar, which selects the latest bar; an index is clamped to the
     * bars shown, so 7 with 3 bars selects bar 2.
     */
    private val selectedPeriod = MutableStateFlow<Int?>(null)
    private val selectedSpending = MutableStateFlow<Int?>(null)

    val periodCount = MutableStateFlow(PeriodCount.fromValue(AppPreferences.periodCount))
    val spendingCount = MutableStateFlow(PeriodCount.fromValue(AppPreferences.spendingCount))
    val spendingType = MutableStateFlow(SpendingType.MONEY)

    /**
     * -1 means no bar; the periods flow writes it as a side effect, so it follows the same inputs.
     */
    private val _periodHighlight = MutableStateFlow(-1)
    /** The longest period shown. */
    val periodHighlight: StateFlow<Int> = _periodHighlight.asStateFlow()

    val periods: StateFlow<Pair<List<PeriodPoint>, Int>> =
        combine(records, periodCount, selectedPeriod) { list, count, selected ->
            val points = periodsOf(list).takeLast(count)
            // maxByOrNull keeps the first of equal maxima, so durations 5, 9, 9 highlight index 1.
            _periodHighlight.value = points.indices.maxByOrNull { points[it].durationMs } ?: -1
            points to (selected?.coerceIn(0, (points.size - 1).coerceAtLeast(0)) ?: points.lastIndex.coerceAtLeast(0))
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList<PeriodPoint>() to 0)

    /**
     * Keeps only entries with a positive amount of the selected type, then the last count of them;
     * the Triple carries the type so the chart knows which amount to draw.
     */
    val spending: StateFlow<Triple<List<DiaryEntry>, Int, SpendingType>> =
        combine(records, spendingCount, spendingType, selectedSpending) { list, count, type, selected ->
            val shown = list.filter { if (type == SpendingType.MONEY) it.moneySpent > 0 else it.timeSpent > 0 }
                .takeLast(count)
            Triple(shown, selected?.coerceIn(0, (shown.size - 1).coerceAtLeast(0)) ?: shown.lastIndex.coerceAtLeast(0), type)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, Triple(emptyList(), 0, SpendingType.MONEY))

    fun load(habit: Habit) {
        // spendingType takes the habit's valueType only on the first load, so a type the user
        // switched to survives later loads.
        if (this.habit == null) spendingType.value = habit.valueType
        this.habit = habit
        refresh()
    }

    /** Reads the records again, such as after premium was bought on the premium screen. */
    fun refreshPremium() = refresh()

    private fun refresh() {
        val id = habit?.id ?: return
        // Sorting here gives periodsOf its reset starts in time order and the spending bars oldest
        // first.
        viewModelScope.launch { records.value = App.repository.getDiaryEntries(id).sortedBy { it.timestamp } }
    }

    fun selectPeriod(index: Int) { selectedPeriod.value = index }
    fun selectSpending(index: Int) { selectedSpending.value = index }

    fun showMoney() = (habit?.dailyMoneySpending ?: 0.0) > 0
    fun showTime() = (habit?.dailyTimeSpending ?: 0.0) > 0

    /** The daily cost over the period, less what the period's entries spent. */
    fun moneySaved(index: Int, p: PeriodPoint): Double =
        (habit?.dailyMoneySpending ?: 0.0) * p.durationMs / DAY - entriesIn(p).sumOf { it.moneySpent }

    /** The daily time (minutes) over the period, less the time its entries took, in milliseconds. */
    fun timeSaved(index: Int, p: PeriodPoint): Long =
        ((habit?.dailyTimeSpending ?: 0.0) * MINUTE * p.durationMs / DAY).toLong() - entriesIn(p).sumOf { it.timeSpent }

    /**
     * The start is exclusive and the end inclusive: the reset that opens a period lies at its
     * start, so that entry counts in the previous period, which ends there. For timeSaved, 30
     * minutes a day over 2 days gives 30 × 60,000 × 2 = 3,600,000 ms before the entries' time is
     * subtracted.
     */
    private fun entriesIn(p: PeriodPoint) = records.value.filter { it.timestamp > p.start && it.timestamp <= p.end }

    private fun periodsOf(list: List<DiaryEntry>): List<PeriodPoint> {
        val quit = habit?.quitDate ?: return emptyList()
        // The quit date opens the first period and each later reset opens the next; resets at or
        // before the quit date are dropped.
        val starts = listOf(quit) + list.filter { it.isReset && it.timestamp > quit }.map { it.timestamp }
        val now = System.currentTimeMillis()
        // With the quit at day 0, resets at days 10 and 25 and now at day 30, the periods last 10,
        // 15 and 5 days, and only the last is dimmed.
        return starts.mapIndexed { i, start ->
            val end = starts.getOrNull(i + 1) ?: now
            // coerceAtLeast(0) keeps a quit date in the future from giving a negative bar.
            PeriodPoint((end - start).coerceAtLeast(0), i == starts.lastIndex, start, end)
        }
    }

    /**
     * Inside, takeLast(count.value) resolves to the standard Int overload, not back to this one.
     */
    private fun <T> List<T>.takeLast(count: PeriodCount) = if (count == PeriodCount.ALL) this else takeLast(count.value)

    private companion object {
        const val MINUTE = 60_000.0
        const val DAY = 86_400_000.0
    }
}
