/*
 * Holds one habit record in a backup, which Gson reads and writes as JSON; each annotation fixes
 * the snake_case key, so editing a key changes the format read and written.
 */
package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * No property here is nullable; quitDate is a Long, while the daily spending and frequency amounts
 * are Doubles.
 */
data class HabitDto(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("color")
    val color: String,
    @SerializedName("quit_date")
    val quitDate: Long,
    @SerializedName("daily_money_spending")
    val dailyMoneySpending: Double,
    @SerializedName("list_position")
    val listPosition: Int,
    @SerializedName("preferred_spending_type")
    val preferredSpendingType: String,
    @SerializedName("counter_type")
    val counterType: String,
    @SerializedName("counter_style")
    val counterStyle: String,
    @SerializedName("daily_time_spending")
    val dailyTimeSpending: Double,
    @SerializedName("daily_frequency")
    val dailyFrequency: Double
)
