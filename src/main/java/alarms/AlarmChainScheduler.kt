package alarms

import android.content.Context
import android.text.format.DateUtils
import model.Goal
import model.Habit

/** Sets the next chain of goal alarms of a habit (WorkerGoalAlarmChain runs it when the goals change). */
object AlarmChainScheduler {

    /**
     * Schedules the goals that are still ahead of lastAlarmTime, the start of the habit's current
     * period. A goal that would ring within interval of the alarm before it is left out of the chain;
     * a forced current goal always stays in it.
     */
    fun scheduleChain(context: Context, habitId: Long, lastAlarmTime: Long, interval: Long, goalAlarms: List<Goal>) {
        var previous = Long.MIN_VALUE
        val chain = goalAlarms.sortedBy { it.durationMs }.filter { goal ->
            val at = lastAlarmTime + goal.durationMs
            (goal.isForceCurrent || previous == Long.MIN_VALUE || at - previous >= interval).also { kept ->
                if (kept) previous = at
            }
        }
        AlarmScheduler.schedule(context, habitId, lastAlarmTime, habitId, chain)
    }
}

/** How a habit's goal alarms are spaced: none rings within repeatInterval (ms) of the one before. */
class GoalAlarmSettings(val repeatInterval: Long)

/** Every habit's goal alarms ring at least an hour apart. */
val Habit.goalAlarmSettings: GoalAlarmSettings get() = GoalAlarmSettings(DateUtils.HOUR_IN_MILLIS)
