/*
 * Holds one goal record in a backup, which Gson reads and writes as JSON, binding each property to
 * the snake_case key named in its annotation.
 */
package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * Equality, hashing and copy come from the data class.
 */
data class GoalDto(
    @SerializedName("id")
    val id: Long,
    @SerializedName("habit_id")
    val habitId: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("duration_ms")
    val durationMs: Long,
    @SerializedName("hex_color")
    val hexColor: String,
    @SerializedName("is_personal")
    val isPersonal: Boolean,
    @SerializedName("is_force_current")
    val isForceCurrent: Boolean
)
