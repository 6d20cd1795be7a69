/*
 * Gson form of one time investment in a backup file; the SerializedName keys fix the JSON names,
 * so renaming a property keeps old files readable.
 */
package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

data class TimeInvestmentDto(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("habit_id")
    val habitId: Long,
    @SerializedName("session_duration")
    val sessionDuration: Long,
    @SerializedName("total_investments")
    val totalInvestments: Int,
    @SerializedName("is_deleted")
    val isDeleted: Boolean,
    @SerializedName("list_position")
    val listPosition: Int
)
