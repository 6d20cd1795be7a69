/*
 * Root object of a backup, holding a format version, a creation time, optional app version and
 * settings, and one optional list per kind of record, each mapped to a snake_case JSON key by Gson
 * annotations.
 */
package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an instance can be built with only the sections being set;
 * list sections left unset stay null rather than empty.
 */
data class BackupData(
    @SerializedName("version")
    val version: Int = CURRENT_VERSION,
    @SerializedName("created_at")
    val createdAt: Long = System.currentTimeMillis(),
    @SerializedName("app_version")
    val appVersion: String? = null,
    @SerializedName("settings")
    val settings: BackupSettings? = null,
    @SerializedName("habits")
    val habits: List<HabitDto>? = null,
    @SerializedName("diary_entries")
    val diaryEntries: List<DiaryEntryDto>? = null,
    @SerializedName("rewards")
    val rewards: List<RewardDto>? = null,
    @SerializedName("time_investments")
    val timeInvestments: List<TimeInvestmentDto>? = null,
    @SerializedName("reasons")
    val reasons: List<ReasonDto>? = null,
    @SerializedName("affirmations")
    val affirmations: List<AffirmationDto>? = null,
    @SerializedName("trophies")
    val trophies: List<TrophyDto>? = null,
    @SerializedName("goals")
    val goals: List<GoalDto>? = null
) {
    companion object {
        /**
         * Format number written into new backups when no version is passed.
         */
        const val CURRENT_VERSION = 1
    }
}
