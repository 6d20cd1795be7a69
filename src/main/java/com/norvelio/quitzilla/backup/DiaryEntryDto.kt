package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * Diary entry as written to and read from backup JSON, with `@SerializedName` annotations
 * fixing the JSON field names.
 */
data class DiaryEntryDto(
    @SerializedName("id") val id: Long,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("habit_id") val habitId: Long,
    @SerializedName("money_spent") val moneySpent: Double,
    @SerializedName("time_spent") val timeSpent: Long,
    @SerializedName("is_reset") val isReset: Boolean,
    @SerializedName("comment") val comment: String?
)
