/*
 * Holds one reason record in a backup, which Gson maps under the annotated snake_case keys.
 */
package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

data class ReasonDto(
    @SerializedName("id") val id: Long,
    @SerializedName("habit_id") val habitId: Long,
    @SerializedName("text") val text: String,
    @SerializedName("list_position") val listPosition: Int
)
