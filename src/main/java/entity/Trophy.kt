package entity

import model.TimePeriod
import model.TrophyMilestone

/** A trophy of a habit: one row of Trophies, keyed by (milestone, habitId). */
data class Trophy(
    val milestone: TrophyMilestone,
    val habitId: Long,
    val timePeriod: TimePeriod,
    val isAchieved: Boolean = false,
    val achievedAt: Long? = null
)
