package com.norvelio.quitzilla.widget

import model.Goal
import model.Habit

/**
 * A habit together with the time of its last entry and its goals.
 */
data class HabitDisplayItem(
    val habit: Habit,
    val lastEntryTimestamp: Long,
    val goals: List<Goal> = emptyList()
)
