package com.norvelio.quitzilla.widget

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import com.norvelio.quitzilla.core.App
import com.google.firebase.crashlytics.FirebaseCrashlytics
import counter.CounterMode
import habits.HabitPeriod
import money.formatMoney
import preferences.AppPreferences
import billing.BillingManager
import stats.StatsCalculator
import java.util.concurrent.TimeUnit

class CounterGlanceWidget : GlanceAppWidget() {

    /**
     * Glance renders the content once for each of these sizes, and the launcher shows the closest
     * fit for the host's current bounds.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(sizeSmall, sizeMedium, sizeTall),
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            CounterWidgetContent()
        }
    }

    companion object {
        private val sizeSmall = DpSize(110.dp, 48.dp)
        private val sizeMedium = DpSize(180.dp, 100.dp)
        private val sizeTall = DpSize(180.dp, 160.dp)

        /**
         * Computes the per-widget [CounterWidgetUiState] from current data:
         *  - premium gate,
         *  - bound habit lookup,
         *  - counter / savings / default-goal calculations.
         */
        private suspend fun computeState(
            context: Context,
            appWidgetId: Int,
        ): CounterWidgetUiState {
            // The premium gate comes first, so a non-premium user sees the upsell even when a
            // habit is bound.
            if (!BillingManager.isPremium()) return CounterWidgetUiState.NotPremium

            val habitId = AppPreferences.habitIdForWidget(appWidgetId)
            // A non-positive id means no habit is bound to this widget instance.
            if (habitId <= 0L) return CounterWidgetUiState.HabitNotFound

            val repository = App.repository
            val habit = repository.getHabit(habitId) ?: return CounterWidgetUiState.HabitNotFound

            // Prefer the repository's start time; fall back to the habit's own start time
            // when the lookup fails or yields a non-positive value.
            val startTime = runCatching { repository.getStartTime(habitId) }
                .getOrDefault(habit.startTime)
                .takeIf { it > 0L }
                ?: habit.startTime
            // Clamped so that a start time later than now shows zero instead of a negative
            // duration.
            val counterValue = (System.currentTimeMillis() - startTime).coerceAtLeast(0L)

            // The default goal drives the progress bar; in REMAINING mode the counter
            // shows the time left to that goal instead of the elapsed time.
            val records = repository.getRecords(habitId)
            val default = HabitPeriod.of(records, startTime)
            // With no default goal, the bar is drawn full (1f).
            val progress = (default?.progress(startTime) ?: 1f).coerceIn(0f, 1f)
            // REMAINING mode needs a goal to count down to; without one it falls back to elapsed
            // time.
            val counterMillis = if (habit.counterType == CounterMode.REMAINING && default != null) {
                default.remaining(startTime)
            } else {
                counterValue
            }

            // Savings always use elapsed time, even in REMAINING mode. For example, 36 h gives 1.5
            // days.
            val days = counterValue.toDouble() / TimeUnit.DAYS.toMillis(1)
            // For example, 2.5 per day over 1.5 days gives 3.75. A non-positive rate yields null
            // and hides the money line.
            val savingsMoney = if (habit.moneyPerDay > 0) {
                habit.moneyPerDay * days
            } else null
            // Null unless timePerDay is positive. toLong() truncates the fractional part.
            val savingsTime = if (habit.timePerDay > 0) {
                (days * habit.timeSavedPerUnit).toLong()
            } else null

            val iconCode = habit.icon.code
            val counter = StatsCalculator.formatElapsed(counterMillis, habit.title)
            val savingsMoneyText = savingsMoney?.let {
                formatMoney(it, AppPreferences.currencyCode())
            }
            val savingsTimeText = savingsTime?.let {
                StatsCalculator.formatAmount(it, 2)
            }
            val goalName = default?.describe()

            return CounterWidgetUiState.Success(
                habitId = habitId,
                iconCode = iconCode,
                counterText = counter,
                moneySavingsText = savingsMoneyText,
                timeSavingsText = savingsTimeText,
                goalName = goalName,
                goalProgress = progress,
            )
        }

        /** Recomputes state for every active widget instance and rebinds them. */
        suspend fun updateAll(context: Context) {
            val manager = GlanceAppWidgetManager(context)
            val widget = CounterGlanceWidget()
            val glanceIds = manager.getGlanceIds(CounterGlanceWidget::class.java)

            // Each instance is isolated, so one failure is logged to Crashlytics and the remaining
            // widgets still refresh.
            glanceIds.forEach { glanceId ->
                runCatching {
                    val appWidgetId = manager.getAppWidgetId(glanceId)
                    val state = computeState(context, appWidgetId)
                    // The state is stored before update() so that the redraw picks up the new
                    // value.
                    updateAppWidgetState(context, glanceId) { prefs ->
                        prefs[CounterWidgetKeys.STATE_KEY] = state.toJson()
                    }
                    widget.update(context, glanceId)
                }.onFailure { e ->
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
}
