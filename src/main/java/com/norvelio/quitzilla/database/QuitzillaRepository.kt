package com.norvelio.quitzilla.database

import androidx.room.withTransaction
import entity.Affirmation
import entity.Reason
import entity.Reward
import entity.TimeInvestment
import entity.Trophy
import model.DiaryEntry
import model.Goal
import model.Habit

/**
 * The Room store as the screens, backup, widgets and workers use it (core.App hands it out). Every
 * member suspends; Room runs the queries on its own threads.
 */
class QuitzillaRepository(private val db: AppDatabase) {

    suspend fun getHabits(): List<Habit> = db.addictionDao().getAll()

    suspend fun getAllHabits(): List<Habit> = getHabits()

    suspend fun getHabitById(habitId: Long): Habit? = db.addictionDao().getById(habitId)

    suspend fun getHabit(habitId: Long): Habit? = getHabitById(habitId)

    /** Saves a new habit (id 0) or the changes of a stored one; gives its id. */
    suspend fun saveHabit(habit: Habit): Long = db.addictionDao().save(habit)

    /** Saves a new diary entry (id 0) or the changes of a stored one; gives its id. */
    suspend fun saveDiaryEntry(entry: DiaryEntry): Long = db.usageEventDao().save(entry)

    /** Adds new goals (id 0) to their habits. */
    suspend fun saveGoals(goals: List<Goal>) = db.goalDao().insertAll(goals)
    suspend fun deleteDiaryEntry(entry: DiaryEntry) = db.usageEventDao().delete(entry.id)

    /**
     * When the habit's current count began: its latest reset entry, or its quit date when that is
     * later or there is no reset. 0 for a habit that doesn't exist.
     */
    suspend fun getStartTime(habitId: Long): Long {
        val quitDate = getHabitById(habitId)?.quitDate ?: return 0L
        return maxOf(quitDate, db.usageEventDao().getLatestResetTimestamp(habitId) ?: 0L)
    }

    /** The start of the current count, that goal alarms and the counter widget measure from. */
    suspend fun getLatestTimestamp(habitId: Long): Long = getStartTime(habitId)

    suspend fun getLastAlarmTime(habitId: Long): Long = getStartTime(habitId)

    suspend fun getCount(habitId: Long): Long = getStartTime(habitId)

    suspend fun getDiaryEntries(habitId: Long): List<DiaryEntry> = db.usageEventDao().getByHabit(habitId)

    suspend fun getRewards(habitId: Long): List<Reward> = db.rewardDao().getByHabit(habitId)

    suspend fun getTimeInvestments(habitId: Long): List<TimeInvestment> = db.timeInvestmentDao().getByHabit(habitId)

    suspend fun getReasons(habitId: Long): List<Reason> = db.reasonToQuitDao().getByHabit(habitId)

    suspend fun getAffirmations(habitId: Long): List<Affirmation> = db.affirmationDao().getByHabit(habitId)

    /** Saves a new affirmation (id 0) or the changes of a stored one. */
    suspend fun saveAffirmation(affirmation: Affirmation): Long = saveAffirmations(listOf(affirmation))

    /** Saves the affirmations in one transaction, as a new order does. */
    suspend fun saveAffirmations(affirmations: List<Affirmation>): Long = db.affirmationDao().save(affirmations)

    suspend fun deleteAffirmation(id: Long) = db.affirmationDao().delete(id)

    suspend fun getTrophies(habitId: Long): List<Trophy> = db.trophyDao().getByHabit(habitId)

    /** The habit's goals, shortest first. */
    suspend fun getGoals(habitId: Long): List<Goal> = db.goalDao().getByHabit(habitId)

    /** Saves a new goal (id 0) or the changes of a stored one; gives its id. */
    suspend fun saveGoal(goal: Goal): Long = db.goalDao().save(goal)

    suspend fun deleteGoal(id: Long) = db.goalDao().delete(id)

    /** The goals that the goal alarms ring for. */
    suspend fun getGoalAlarms(habitId: Long): List<Goal> = getGoals(habitId)

    /** The goals that the counter's progress is measured against. */
    suspend fun getRecords(habitId: Long): List<Goal> = getGoals(habitId)

    /**
     * Replaces every stored row with the given ones in one transaction: if any insert fails, the
     * store keeps what it held before.
     */
    suspend fun restoreAll(
        habits: List<Habit>,
        diaryEntries: List<DiaryEntry>,
        rewards: List<Reward>,
        timeInvestments: List<TimeInvestment>,
        reasons: List<Reason>,
        affirmations: List<Affirmation>,
        trophies: List<Trophy>,
        goals: List<Goal>
    ) = db.withTransaction {
        db.addictionDao().deleteAll()
        db.usageEventDao().deleteAll()
        db.rewardDao().deleteAll()
        db.timeInvestmentDao().deleteAll()
        db.reasonToQuitDao().deleteAll()
        db.affirmationDao().deleteAll()
        db.trophyDao().deleteAll()
        db.goalDao().deleteAll()
        db.addictionDao().insertAll(habits)
        db.usageEventDao().insertAll(diaryEntries)
        db.rewardDao().insertAll(rewards)
        db.timeInvestmentDao().insertAll(timeInvestments)
        db.reasonToQuitDao().insertAll(reasons)
        db.affirmationDao().insertAll(affirmations)
        db.trophyDao().insertAll(trophies)
        db.goalDao().insertAll(goals)
    }
}
