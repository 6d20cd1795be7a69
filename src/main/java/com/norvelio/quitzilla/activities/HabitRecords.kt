package com.norvelio.quitzilla.activities

import com.norvelio.quitzilla.enums.SpendingType
import model.DiaryEntry
import model.Habit
import model.PreferredSpendingType
import java.util.Calendar

// The names the habit screens read from the Room store's Habit and DiaryEntry.

/** How long the habit has been quit for. */
fun Habit.periodMillis(): Long = (System.currentTimeMillis() - quitDate).coerceAtLeast(0L)

val Habit.valueType: SpendingType
    get() = if (preferredSpendingType == PreferredSpendingType.TIME) SpendingType.TIME else SpendingType.MONEY

val DiaryEntry.date: Long get() = timestamp
val DiaryEntry.amount: Double get() = moneySpent
/** Time spent, in milliseconds. */
val DiaryEntry.duration: Long get() = timeSpent

/** A new entry of the habit at the calendar's moment. */
fun DiaryEntry.Companion.fromCalendar(habitId: Long, calendar: Calendar, isReset: Boolean) =
    DiaryEntry(timestamp = calendar.timeInMillis, habitId = habitId, isReset = isReset)
