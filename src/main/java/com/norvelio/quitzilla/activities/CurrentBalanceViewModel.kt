/*
 * Computes the figures shown on the balance screen. initialize takes three amounts from the caller
 * and subtracts the two costs from the accumulation. It formats each figure for the spending type
 * and fills plain properties plus a flow holding the three parts of the balance. It also loads the
 * habit list in the background. Every value stays at its default until initialize runs.
 */
package com.norvelio.quitzilla.activities

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import com.norvelio.quitzilla.enums.SpendingType
import extensions.formatMoney
import formatting.DurationFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.Habit
import preferences.AppPreferences

/** One line of the balance: what it is and its amount. */
data class BalanceItem(val label: String, val value: String)

/**
 * The habit's balance: what abstaining saved ([initialize]'s accumulation) less what the resets
 * cost and what the diary entries spent. Money in the app's currency, time in minutes.
 */
class CurrentBalanceViewModel(app: Application) : AndroidViewModel(app) {
    private val _balanceItems = MutableStateFlow<List<BalanceItem>>(emptyList())
    val balanceItems: StateFlow<List<BalanceItem>> = _balanceItems.asStateFlow()
    private val _habits = MutableStateFlow<List<Habit>>(emptyList())
    val habits: StateFlow<List<Habit>> = _habits.asStateFlow()

    /**
     * These are plain properties rather than flows. They are all set in initialize and are meant
     * to be read after it returns.
     */
    var balance = ""; private set
    var spendingTypeLabel = ""; private set
    var averageStepLabel = ""; private set
    var negativeRangeLabel = ""; private set
    var switchTypeLabelRes = R.string.show_time; private set
    var timestamp = 0L; private set

    fun initialize(habit: Habit, type: SpendingType, accumulation: Double, resetsCost: Double, deductions: Double) {
        val app = getApplication<Application>()
        // Money goes through formatMoney in the chosen currency. Time, given in minutes, becomes
        // milliseconds for DurationFormatter, with the sign added by hand: -90 becomes "-"
        // followed by the text for 90 minutes.
        fun format(v: Double) = when (type) {
            SpendingType.MONEY -> formatMoney(v, AppPreferences.currency)
            SpendingType.TIME -> (if (v < 0) "-" else "") + DurationFormatter.format((kotlin.math.abs(v) * 60_000).toLong())
        }
        // Example: 120 saved, 15 in resets and 30 in entries give 75. 10 saved, 15 in resets and
        // nothing else give -5, which also sets the negative label.
        val total = accumulation - resetsCost - deductions
        balance = format(total)
        spendingTypeLabel = app.getString(if (type == SpendingType.MONEY) R.string.money_saved else R.string.time_saved)
        val daily = if (type == SpendingType.MONEY) habit.dailyMoneySpending else habit.dailyTimeSpending
        averageStepLabel = app.getString(R.string.balance_per_day, format(daily))
        negativeRangeLabel = if (total < 0) app.getString(R.string.balance_negative) else ""
        // The label names the other type, the one a switch would show.
        switchTypeLabelRes = if (type == SpendingType.MONEY) R.string.show_time else R.string.show_money
        timestamp = System.currentTimeMillis()
        // The costs are negated, so the rows show them as deductions and the three rows sum to the
        // balance.
        _balanceItems.value = listOf(
            BalanceItem(app.getString(R.string.balance_accumulation), format(accumulation)),
            BalanceItem(app.getString(R.string.balance_resets_cost), format(-resetsCost)),
            BalanceItem(app.getString(R.string.balance_deductions), format(-deductions)),
        )
        viewModelScope.launch { _habits.value = App.repository.getHabits() }
    }
}
