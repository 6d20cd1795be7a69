/*
 * Shows a list of habits, each row with its icon, name, counting mode, a progress bar toward the
 * active goal and a duration that refreshes every second. The adapter gives every holder the same
 * coroutine scope and click callback. Binding a row fills its fixed views, works out progress
 * once, then starts a ticking coroutine for that row. The ticker is cancelled when the row is
 * rebound or recycled, so each holder runs at most one. Diffing matches rows by habit id and
 * rebinds only when a shown field, the last entry timestamp or the goals change.
 */
package com.norvelio.quitzilla.widget

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.HabitItemBinding
import app.helpers.AddictionHelper
import com.norvelio.quitzilla.R
import habits.HabitPeriod
import model.Goal
import model.Habit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import model.CounterType
import model.ElapsedTime
import stats.StatsCalculator
import utils.PercentFormat
import utils.ViewUtils
import kotlin.math.abs

class AdapterHabitsWidget(
    private val scope: CoroutineScope,
    private val onItemClick: (Habit) -> Unit
) : ListAdapter<HabitDisplayItem, AdapterHabitsWidget.HabitViewHolder>(HabitDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HabitViewHolder {
        val binding = HabitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HabitViewHolder(binding, scope, onItemClick)
    }

    override fun onBindViewHolder(holder: HabitViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Cancels the row's ticker so a recycled holder stops writing elapsed time into a view that
     * will next show a different habit.
     */
    override fun onViewRecycled(holder: HabitViewHolder) {
        super.onViewRecycled(holder)
        holder.stopTimer()
    }

    class HabitViewHolder(
        private val binding: HabitItemBinding,
        private val scope: CoroutineScope,
        private val onItemClick: (Habit) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Ticker launched by startTimer for the current habit; null when no ticker runs, and
         * replaced on every bind.
         */
        private var timerJob: Job? = null

        private val context get() = binding.root.context

        fun bind(item: HabitDisplayItem) {
            val habit = item.habit

            binding.vProgressPillColor.visibility = View.GONE

            binding.imgHabitIcon.setImageResource(habit.icon.iconRes)
            binding.imgHabitIcon.setColorFilter(AddictionHelper.getColor(context, habit.color.code))
            binding.txtHabitName.text = habit.name

            binding.txtCountMode.setText(if (habit.counterType == CounterType.REMAINING) R.string.count_mode_remaining else R.string.count_mode_abstinence)

            setLinearProgress(habit, item.lastEntryTimestamp, item.goals)

            startTimer(item.lastEntryTimestamp, habit, item.goals)

            // The position check skips clicks on a row that is being removed or has no adapter
            // position yet.
            binding.rowLayout.setOnClickListener { view ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    ViewUtils.pulse(view)
                    onItemClick(habit)
                }
            }
        }

        private fun setLinearProgress(habit: Habit, lastEntryTimestamp: Long, goals: List<Goal>) {
            // Goes negative if the timestamp lies in the future; the clamp below then turns the
            // result into 0 percent.
            val elapsedMillis = System.currentTimeMillis() - lastEntryTimestamp
            val activeGoal = HabitPeriod.of(goals, lastEntryTimestamp)

            val goalMillis: Long
            val progressLabel: String

            if (activeGoal != null) {
                goalMillis = activeGoal.goal.durationMs
                progressLabel = activeGoal.describe()
            } else {
                // Fallback to ElapsedTime
                val elapsed = ElapsedTime.forTimestamp(lastEntryTimestamp)
                // Without an active goal, the ElapsedTime span for the timestamp becomes the
                // denominator and its label is shown instead.
                goalMillis = elapsed.totalMillis
                progressLabel = context.getString(elapsed.labelRes)
            }

            // Example: 6 h elapsed against a 24 h goal gives 6/24×100 = 25; 30 h elapsed clamps to
            // 100.
            val progressPercent = (elapsedMillis.toFloat() / goalMillis.toFloat() * 100f)
                .coerceIn(0f, 100f)
                .toInt()

            binding.txtProgressLabel.text = progressLabel
            binding.txtProgressPercent.text = PercentFormat.formatPercent(progressPercent)
            // Resetting to 0 without animation first makes each bind animate up from empty, not
            // from the previous habit's value on a reused view.
            binding.linearProgress.setProgressCompat(0, false)
            val accentColor = AddictionHelper.getColor(context, habit.color.code)
            binding.linearProgress.setIndicatorColor(accentColor)
            binding.linearProgress.setProgressCompat(progressPercent, true)
        }

        private fun startTimer(lastEntryTimestamp: Long, habit: Habit, goals: List<Goal>) {
            // Cancelling first keeps a rebound holder from running two tickers that write to the
            // same text view.
            stopTimer()
            timerJob = scope.launch {
                while (isActive) {
                    // abs makes a timestamp one minute ahead count the same as one a minute ago,
                    // unlike the signed value used for progress.
                    val elapsedMillis = abs(lastEntryTimestamp - System.currentTimeMillis())
                    // Only REMAINING mode with an active goal shows time left; every other case
                    // shows elapsed time.
                    val displayMillis = if (habit.counterType == CounterType.REMAINING) {
                        val activeGoal = HabitPeriod.of(goals, lastEntryTimestamp)
                        if (activeGoal != null) {
                            activeGoal.remaining(lastEntryTimestamp)
                        } else elapsedMillis
                    } else {
                        elapsedMillis
                    }
                    binding.txtElapsedTime.text = StatsCalculator.formatDuration(displayMillis, habit.counterStyle)
                    // The suspension point where cancellation from stopTimer takes effect and ends
                    // the loop.
                    delay(1000)
                }
            }
        }

        fun stopTimer() {
            timerJob?.cancel()
            timerJob = null
        }
    }

    /**
     * Contents compare only what the row shows plus timestamp and goals (list equality), so
     * changes to other Habit fields cause no rebind.
     */
    private class HabitDiffCallback : DiffUtil.ItemCallback<HabitDisplayItem>() {
        override fun areItemsTheSame(oldItem: HabitDisplayItem, newItem: HabitDisplayItem): Boolean = oldItem.habit.id == newItem.habit.id

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: HabitDisplayItem, newItem: HabitDisplayItem): Boolean =
            oldItem.habit.id == newItem.habit.id &&
                    oldItem.habit.name == newItem.habit.name &&
                    oldItem.habit.icon == newItem.habit.icon &&
                    oldItem.habit.color == newItem.habit.color &&
                    oldItem.habit.counterType == newItem.habit.counterType &&
                    oldItem.habit.counterStyle == newItem.habit.counterStyle &&
                    oldItem.lastEntryTimestamp == newItem.lastEntryTimestamp &&
                    oldItem.goals == newItem.goals
    }
}
