package habits

import model.Goal

/** The goal that a habit's count is heading for, measured from the start of the count. */
class HabitPeriod(val goal: Goal) {
    /** How much of the goal is done, 1 once it is reached. */
    fun progress(startTime: Long): Float = elapsed(startTime).toFloat() / goal.durationMs

    fun remaining(startTime: Long): Long = (goal.durationMs - elapsed(startTime)).coerceAtLeast(0L)

    fun describe(): String = goal.name

    private fun elapsed(startTime: Long) = System.currentTimeMillis() - startTime

    companion object {
        /** The goal marked current, else the shortest one not yet reached, else the longest; null without goals. */
        fun of(goals: List<Goal>, startTime: Long): HabitPeriod? {
            val elapsed = System.currentTimeMillis() - startTime
            val sorted = goals.sortedBy { it.durationMs }
            val goal = goals.firstOrNull { it.isForceCurrent }
                ?: sorted.firstOrNull { it.durationMs > elapsed } ?: sorted.lastOrNull()
            return goal?.let(::HabitPeriod)
        }
    }
}
