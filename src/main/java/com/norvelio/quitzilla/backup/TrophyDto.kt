package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * A trophy has no id of its own: it is one milestone of one habit. Enums are stored by constant
 * name.
 */
data class TrophyDto(
    @SerializedName("milestone")
    val milestone: String,
    @SerializedName("habit_id")
    val habitId: Long,
    @SerializedName("time_period")
    val timePeriod: String,
    @SerializedName("is_achieved")
    val isAchieved: Boolean,
    @SerializedName("achieved_at")
    val achievedAt: Long?
)
