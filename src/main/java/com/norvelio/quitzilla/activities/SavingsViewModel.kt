/*
 * Computes the potential-savings texts: the habit's daily money or time cost times the whole days
 * since a start date. init must run before any text method, because habit is lateinit. It sets the
 * start to the quit date only when none is set yet, so a date picked later survives another init.
 */
package com.norvelio.quitzilla.activities

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.enums.SpendingType
import extensions.formatMoney
import formatting.DateFormatter
import formatting.DurationFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.Habit
import preferences.AppPreferences
import java.util.Calendar

/** What the habit's daily cost adds up to from a start date (the quit date unless one is picked) to today. */
class SavingsViewModel(app: Application) : AndroidViewModel(app) {
    private lateinit var habit: Habit
    private var type = SpendingType.MONEY
    private val _startDate = MutableStateFlow<Long?>(null)
    val startDate: StateFlow<Long?> = _startDate.asStateFlow()

    fun init(habit: Habit, type: SpendingType) {
        this.habit = habit
        this.type = type
        if (_startDate.value == null) _startDate.value = habit.quitDate
    }

    /** Month runs 1-12. */
    fun setStartDate(year: Int, month: Int, day: Int) {
        // clear() zeroes every field first, so the result is local midnight; Calendar months run
        // 0-11, hence month - 1.
        _startDate.value = Calendar.getInstance().apply {
            clear()
            set(year, month - 1, day)
        }.timeInMillis
    }

    private val daily get() = if (type == SpendingType.MONEY) habit.dailyMoneySpending else habit.dailyTimeSpending

    /**
     * Counts whole days, truncated: 36 hours gives 1, and a start in the future gives 0.
     */
    private fun days() = ((System.currentTimeMillis() - (_startDate.value ?: habit.quitDate)) / DAY).coerceAtLeast(0)

    private fun format(v: Double) = when (type) {
        SpendingType.MONEY -> formatMoney(v, AppPreferences.currency)
        // The daily time is in minutes; 60,000 turns it into milliseconds for the formatter.
        SpendingType.TIME -> DurationFormatter.format((v * 60_000).toLong())
    }

    /**
     * For example, 4.5 a day over 10 days gives 45.0.
     */
    fun savingsText(): String = format(daily * days())

    fun titleText(): String = getApplication<Application>().getString(R.string.potential_savings_title, habit.name)

    fun amountText(): String = getApplication<Application>().getString(R.string.balance_per_day, format(daily))

    fun periodText(): String = getApplication<Application>().let {
        it.getString(R.string.potential_savings_period, DateFormatter.formatFull(it, _startDate.value ?: habit.quitDate), days())
    }

    private companion object {
        const val DAY = 86_400_000L
    }
}
