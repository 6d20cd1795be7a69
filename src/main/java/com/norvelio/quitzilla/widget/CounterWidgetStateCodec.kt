/*
 * Converts CounterWidgetUiState to and from a flat JSON object whose type field selects the
 * variant. Only Success stores further fields; the other two variants are just their type.
 * Decoding never throws, and it returns null for anything it cannot map.
 */
package com.norvelio.quitzilla.widget

import org.json.JSONObject

object CounterWidgetStateCodec {

    private const val TYPE = "type"
    private const val TYPE_SUCCESS = "success"
    private const val TYPE_NOT_PREMIUM = "not_premium"
    private const val TYPE_HABIT_NOT_FOUND = "habit_not_found"

    private const val HABIT_ID = "habitId"
    private const val ICON_CODE = "iconCode"
    private const val COUNTER_TEXT = "counterText"
    private const val MONEY_SAVINGS_TEXT = "moneySavingsText"
    private const val TIME_SAVINGS_TEXT = "timeSavingsText"
    private const val GOAL_NAME = "goalName"
    private const val GOAL_PROGRESS = "goalProgress"

    /**
     * With org.json, putting a null value removes the key, so null savings and goal texts are
     * simply absent from the output.
     */
    fun encode(state: CounterWidgetUiState): String = JSONObject().apply {
        when (state) {
            is CounterWidgetUiState.Success -> {
                put(TYPE, TYPE_SUCCESS)
                put(HABIT_ID, state.habitId)
                put(ICON_CODE, state.iconCode)
                put(COUNTER_TEXT, state.counterText)
                put(MONEY_SAVINGS_TEXT, state.moneySavingsText)
                put(TIME_SAVINGS_TEXT, state.timeSavingsText)
                put(GOAL_NAME, state.goalName)
                // Clamped on both encode and decode, so stored progress stays within 0..1.
                put(GOAL_PROGRESS, state.goalProgress.coerceIn(0f, 1f))
            }

            CounterWidgetUiState.NotPremium -> put(TYPE, TYPE_NOT_PREMIUM)

            CounterWidgetUiState.HabitNotFound -> put(TYPE, TYPE_HABIT_NOT_FOUND)
        }
    }.toString()

    /** Returns null if [json] is null, blank, unparseable, or of an unknown shape. */
    fun decode(json: String?): CounterWidgetUiState? {
        // Null here makes the widget content show its loading view.
        if (json.isNullOrBlank()) return null
        return runCatching {
            val obj = JSONObject(json)
            // A missing or unknown type gives an empty string or an unmatched value, which falls
            // to null.
            when (obj.optString(TYPE)) {
                TYPE_SUCCESS -> CounterWidgetUiState.Success(
                    habitId = obj.optLong(HABIT_ID, -1L),
                    iconCode = obj.optInt(ICON_CODE),
                    counterText = obj.optString(COUNTER_TEXT),
                    moneySavingsText = obj.optNullableString(MONEY_SAVINGS_TEXT),
                    timeSavingsText = obj.optNullableString(TIME_SAVINGS_TEXT),
                    goalName = obj.optNullableString(GOAL_NAME),
                    goalProgress = obj.optDouble(GOAL_PROGRESS, 0.0).toFloat().coerceIn(0f, 1f),
                )

                TYPE_NOT_PREMIUM -> CounterWidgetUiState.NotPremium
                TYPE_HABIT_NOT_FOUND -> CounterWidgetUiState.HabitNotFound
                else -> null
            }
        }.getOrNull()
    }

    /**
     * Treats a missing key and a JSON null both as Kotlin null. This matters because optString
     * alone always returns a non-null String.
     */
    private fun JSONObject.optNullableString(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key)
}
