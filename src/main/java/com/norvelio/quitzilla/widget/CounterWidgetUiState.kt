/*
 * Models what the counter widget can show: a not-premium notice, a missing habit, or a Success
 * with icon, counter text, optional savings texts and goal progress. fromJson hands decoding to
 * CounterWidgetStateCodec and returns a nullable state.
 */
package com.norvelio.quitzilla.widget

sealed interface CounterWidgetUiState {
    object NotPremium : CounterWidgetUiState

    object HabitNotFound : CounterWidgetUiState

    data class Success(
        val habitId: Long,
        val iconCode: Int,
        val counterText: String,
        val moneySavingsText: String? = null,
        val timeSavingsText: String? = null,
        val goalName: String? = null,
        val goalProgress: Float = 0f
    ) : CounterWidgetUiState

    companion object {
        fun fromJson(json: String?): CounterWidgetUiState? =
            CounterWidgetStateCodec.decode(json)
    }
}
