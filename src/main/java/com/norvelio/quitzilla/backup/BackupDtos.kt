/*
 * Converts in both directions between the backup DTOs, which hold enums as their constant-name
 * strings, and the app's model and entity classes. The toDto functions write each enum with name.
 * The toEntity functions parse those names back and replace a missing or unrecognised name with a
 * fixed default instead of failing. Most pairs copy fields one for one, so a field added to an
 * entity must be added to both functions of its pair. Goal conversion is the exception: reading a
 * non-personal goal can take its name from a duration template.
 */
package com.norvelio.quitzilla.backup

import entity.Affirmation
import model.DiaryEntry
import model.Goal
import model.Habit
import entity.Reason
import entity.Reward
import entity.TimeInvestment
import entity.Trophy
import model.CounterStyle
import model.CounterType
import model.GoalTemplate
import model.HabitAppearance
import model.HabitIcon
import model.PreferredSpendingType
import model.TimePeriod
import model.TrophyMilestone

/**
 * Returns default when name is null or matches no constant exactly; runCatching swallows the
 * IllegalArgumentException that enumValueOf throws, so "BOGUS" for CounterStyle with default FULL
 * gives FULL.
 */
inline fun <reified E : Enum<E>> enumValueOfOrDefault(name: String?, default: E): E =
    name?.let { runCatching { enumValueOf<E>(it) }.getOrNull() } ?: default

// --- Habit ---
fun HabitDto.toEntity(): Habit = Habit(
    id = id,
    name = name,
    icon = icon?.let { runCatching { HabitIcon.valueOf(it) }.getOrNull() } ?: HabitIcon.GENERIC,
    color = color?.let { runCatching { HabitAppearance.valueOf(it) }.getOrNull() } ?: HabitAppearance.RED,
    quitDate = quitDate,
    dailyMoneySpending = dailyMoneySpending,
    listPosition = listPosition,
    preferredSpendingType = preferredSpendingType?.let { runCatching { PreferredSpendingType.valueOf(it) }.getOrNull() }
        ?: PreferredSpendingType.MONEY,
    counterType = counterType?.let { runCatching { CounterType.valueOf(it) }.getOrNull() }
        ?: CounterType.ABSTINENCE,
    counterStyle = counterStyle?.let { runCatching { CounterStyle.valueOf(it) }.getOrNull() }
        ?: CounterStyle.FULL,
    dailyTimeSpending = dailyTimeSpending,
    dailyFrequency = dailyFrequency
)

/**
 * Enums are written as constant names, the exact form HabitDto.toEntity parses back, so renaming a
 * constant makes older backups fall back to that field's default when read.
 */
fun Habit.toDto(): HabitDto = HabitDto(
    id = id,
    name = name,
    icon = icon.name,
    color = color.name,
    quitDate = quitDate,
    dailyMoneySpending = dailyMoneySpending,
    listPosition = listPosition,
    preferredSpendingType = preferredSpendingType.name,
    counterType = counterType.name,
    counterStyle = counterStyle.name,
    dailyTimeSpending = dailyTimeSpending,
    dailyFrequency = dailyFrequency
)

// --- Reward ---
fun RewardDto.toEntity(): Reward = Reward(
    id = id,
    name = name,
    price = price,
    habitId = habitId,
    isPurchased = isPurchased,
    isDeleted = isDeleted,
    listPosition = listPosition,
    purchaseDate = purchaseDate
)

/**
 * Copies isPurchased, isDeleted and purchaseDate unchanged, so rewards keep those flags through a
 * round trip.
 */
fun Reward.toDto(): RewardDto = RewardDto(
    id = id,
    name = name,
    price = price,
    habitId = habitId,
    isPurchased = isPurchased,
    isDeleted = isDeleted,
    listPosition = listPosition,
    purchaseDate = purchaseDate
)

// --- TimeInvestment ---
fun TimeInvestmentDto.toEntity(): TimeInvestment = TimeInvestment(
    id = id,
    name = name,
    habitId = habitId,
    sessionDuration = sessionDuration,
    totalInvestments = totalInvestments,
    isDeleted = isDeleted,
    listPosition = listPosition
)

/**
 * Field-for-field copy that mirrors TimeInvestmentDto.toEntity, including the isDeleted flag.
 */
fun TimeInvestment.toDto(): TimeInvestmentDto = TimeInvestmentDto(
    id = id,
    name = name,
    habitId = habitId,
    sessionDuration = sessionDuration,
    totalInvestments = totalInvestments,
    isDeleted = isDeleted,
    listPosition = listPosition
)

// --- Reason ---
fun ReasonDto.toEntity(): Reason = Reason(
    id = id,
    habitId = habitId,
    text = text,
    listPosition = listPosition
)

fun Reason.toDto(): ReasonDto = ReasonDto(
    id = id,
    habitId = habitId,
    text = text,
    listPosition = listPosition
)

// --- Affirmation ---
fun AffirmationDto.toEntity(): Affirmation = Affirmation(
    id = id,
    habitId = habitId,
    text = text,
    listPosition = listPosition
)

/**
 * Ids and habitId are copied as raw numbers, so an affirmation stays linked to its habit only
 * while habit ids are restored unchanged too.
 */
fun Affirmation.toDto(): AffirmationDto = AffirmationDto(
    id = id,
    habitId = habitId,
    text = text,
    listPosition = listPosition
)

// --- Trophy ---
fun TrophyDto.toEntity(): Trophy = Trophy(
    milestone = milestone?.let { runCatching { TrophyMilestone.valueOf(it) }.getOrNull() }
        ?: TrophyMilestone.DECISION_MADE,
    habitId = habitId,
    timePeriod = timePeriod?.let { runCatching { TimePeriod.valueOf(it) }.getOrNull() } ?: TimePeriod.DAY_1,
    isAchieved = isAchieved,
    achievedAt = achievedAt
)

/**
 * A trophy carries no id here; it is described by milestone, habitId and time period, with both
 * enums written by name and read back with DECISION_MADE and DAY_1 as fallbacks.
 */
fun Trophy.toDto(): TrophyDto = TrophyDto(
    milestone = milestone.name,
    habitId = habitId,
    timePeriod = timePeriod.name,
    isAchieved = isAchieved,
    achievedAt = achievedAt
)

// --- DiaryEntry ---
fun DiaryEntryDto.toEntity(): DiaryEntry = DiaryEntry(
    id = id,
    timestamp = timestamp,
    habitId = habitId,
    moneySpent = moneySpent,
    timeSpent = timeSpent,
    isReset = isReset,
    comment = comment
)

/**
 * Plain copy in both directions; timestamps and amounts are kept exactly as stored.
 */
fun DiaryEntry.toDto(): DiaryEntryDto = DiaryEntryDto(
    id = id,
    timestamp = timestamp,
    habitId = habitId,
    moneySpent = moneySpent,
    timeSpent = timeSpent,
    isReset = isReset,
    comment = comment
)

// --- Goal ---
fun GoalDto.toEntity(): Goal {
    // Non-personal goals take the template's name when the duration matches a template
    val resolvedName = if (isPersonal) {
        // Personal goals keep their saved name as is.
        name
    } else {
        // A non-personal goal whose durationMs matches a template takes the text from
        // localizedName instead of the saved name; when fromDurationMs yields null, the saved name
        // is kept.
        GoalTemplate.fromDurationMs(durationMs)?.localizedName() ?: name
    }
    // Only the name may differ from the DTO; all other fields are copied unchanged.
    return Goal(
        id = id,
        habitId = habitId,
        name = resolvedName,
        durationMs = durationMs,
        hexColor = hexColor,
        isPersonal = isPersonal,
        isForceCurrent = isForceCurrent
    )
}

/**
 * Writes the goal's current name, so a template-derived name saved here can be replaced again by
 * GoalDto.toEntity when read back.
 */
fun Goal.toDto(): GoalDto = GoalDto(
    id = id,
    habitId = habitId,
    name = name,
    durationMs = durationMs,
    hexColor = hexColor,
    isPersonal = isPersonal,
    isForceCurrent = isForceCurrent
)
