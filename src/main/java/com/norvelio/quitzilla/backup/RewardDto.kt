/*
 * Holds one reward record in a backup, which Gson maps to JSON under the annotated snake_case
 * keys.
 */
package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * Only purchaseDate is nullable, so an entry may carry null for purchase_date.
 */
data class RewardDto(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Double,
    @SerializedName("habit_id")
    val habitId: Long,
    @SerializedName("is_purchased")
    val isPurchased: Boolean,
    @SerializedName("is_deleted")
    val isDeleted: Boolean,
    @SerializedName("list_position")
    val listPosition: Int,
    @SerializedName("purchase_date")
    val purchaseDate: Long?
)
