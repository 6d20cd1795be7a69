/*
 * Checks the Room-backed repository on several fronts. A habit and its diary entries round trip,
 * and the start time follows the latest reset entry. restoreAll replaces every table at once or
 * not at all. A version 2 database file in the older provider's schema is migrated. Each test
 * starts and ends with closeRoomStore, so the repository opens the database file of the test's own
 * application; the migration test writes its old file with plain SQLiteDatabase before the first
 * repository call and then reads the converted rows back.
 */
package com.norvelio.quitzilla.database

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import entity.Affirmation
import entity.Reason
import entity.Reward
import entity.TimeInvestment
import entity.Trophy
import kotlinx.coroutines.runBlocking
import model.DiaryEntry
import model.Goal
import model.GoalTemplate
import model.Habit
import model.HabitAppearance
import model.HabitIcon
import model.PreferredSpendingType
import model.TimePeriod
import model.TrophyMilestone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomStoreTest {

    /**
     * Runs both before and after each test: before, so a store left open elsewhere is not reused;
     * after, so the next test does not inherit this one's.
     */
    @Before
    @After
    fun closeStore() = closeRoomStore()

    @Test
    fun habitAndRecordsAreSavedAndReadBack(): Unit = runBlocking {
        val habit = Habit(
            name = "Smoking", icon = HabitIcon.SMOKING, color = HabitAppearance.TEAL, quitDate = 1000L,
            dailyMoneySpending = 5.5, preferredSpendingType = PreferredSpendingType.TIME, dailyTimeSpending = 20.0
        )
        // saveHabit returns the generated id, which links the entries below to the habit.
        val id = App.repository.saveHabit(habit)
        val reset = DiaryEntry(timestamp = 5000L, habitId = id, moneySpent = 2.0, comment = "slip")
        // A non-reset entry later than the reset, so the start time shows that such entries are
        // passed over.
        val note = DiaryEntry(timestamp = 9000L, habitId = id, isReset = false)
        val resetId = App.repository.saveDiaryEntry(reset)
        val noteId = App.repository.saveDiaryEntry(note)

        val repository = App.getRepository()
        // The habit reads back equal apart from its generated id, and the entries come back in the
        // order saved, which here is also timestamp order.
        assertEquals(habit.copy(id = id), repository.getHabitById(id))
        assertEquals(listOf(reset.copy(id = resetId), note.copy(id = noteId)), repository.getDiaryEntries(id))
        // The count restarts at the latest reset entry; an entry that is no reset leaves it.
        assertEquals(5000L, repository.getStartTime(id))
        // Saving a stored habit replaces it.
        repository.saveHabit(habit.copy(id = id, name = "Cigarettes"))
        // Still one habit after the save: the stored row was replaced, not duplicated.
        assertEquals(listOf("Cigarettes"), repository.getAllHabits().map { it.name })
    }

    @Test
    fun restoreAllReplacesEverythingInOneTransaction(): Unit = runBlocking {
        val repository = App.repository()
        // An old habit with one entry, which a successful restore must remove.
        val oldId = repository.saveHabit(Habit(name = "Old", quitDate = 1L))
        repository.saveDiaryEntry(DiaryEntry(timestamp = 2L, habitId = oldId))
        val habit = Habit(id = 7, name = "New", quitDate = 3L)
        val entry = DiaryEntry(id = 11, timestamp = 4L, habitId = 7, isReset = false)
        val reward = Reward(id = 1, name = "Bike", price = 300.0, habitId = 7, isPurchased = true, purchaseDate = 9L)
        val investment = TimeInvestment(id = 2, name = "Piano", habitId = 7, sessionDuration = 30, totalInvestments = 3)
        val reason = Reason(id = 3, habitId = 7, text = "Health")
        val affirmation = Affirmation(id = 4, habitId = 7, text = "I can", listPosition = 1)
        val trophy = Trophy(TrophyMilestone.ONE_WEEK, 7, TimePeriod.WEEK_1, true, 8L)
        val goal = Goal(id = 5, habitId = 7, name = "Week", durationMs = 604800000L, hexColor = "#FFC107", isPersonal = true)
        // Restores one full set of records that all belong to habit id 7; only the diary entries
        // differ between calls.
        suspend fun restore(entries: List<DiaryEntry>) = repository.restoreAll(
            habits = listOf(habit), diaryEntries = entries, rewards = listOf(reward),
            timeInvestments = listOf(investment), reasons = listOf(reason), affirmations = listOf(affirmation),
            trophies = listOf(trophy), goals = listOf(goal)
        )

        // Two entries under one id fail half way: everything stays as it was.
        assertTrue(runCatching { restore(listOf(entry, entry)) }.exceptionOrNull() is SQLException)
        // The failed restore was rolled back, so even the removal of the old habit and its entry
        // did not happen.
        assertEquals(listOf("Old"), repository.getHabits().map { it.name })
        assertEquals(1, repository.getDiaryEntries(oldId).size)

        restore(listOf(entry))
        // The successful restore drops the old habit's entries and stores each record exactly as
        // given, ids included.
        assertEquals(listOf(habit), repository.getHabits())
        assertEquals(emptyList<DiaryEntry>(), repository.getDiaryEntries(oldId))
        assertEquals(listOf(entry), repository.getDiaryEntries(7))
        assertEquals(listOf(reward), repository.getRewards(7))
        assertEquals(listOf(investment), repository.getTimeInvestments(7))
        assertEquals(listOf(reason), repository.getReasons(7))
        assertEquals(listOf(affirmation), repository.getAffirmations(7))
        assertEquals(listOf(trophy), repository.getTrophies(7))
        assertEquals(listOf(goal), repository.getGoals(7))
    }

    @Test
    fun version2FileIsMigrated(): Unit = runBlocking {
        val context = ApplicationProvider.getApplicationContext<App>()
        // Creates the databases directory, which a fresh test application may lack, before the old
        // file is written where Room will look for it.
        val file = context.getDatabasePath("quitzilla.db").apply { parentFile!!.mkdirs() }
        // The Provider's version 2 schema, all columns nullable, with rows.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE Addictions (_id INTEGER PRIMARY KEY AUTOINCREMENT, tv_text TEXT, icon INTEGER, color INTEGER, " +
                        "quitDate INTEGER,dailySpending REAL,positionInTheList INTEGER,addictionType INTEGER,dailyTImeSpending INTEGER )",
                "CREATE TABLE Rewards (_id INTEGER PRIMARY KEY AUTOINCREMENT, tv_text TEXT, tv_position REAL, addictionId INTEGER, isDeleted INTEGER, isPurchased INTEGER )",
                "CREATE TABLE UsageEvents (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, addictionId INTEGER, moneySpent REAL, timeSpent INTEGER, comment TEXT )",
                "CREATE TABLE TimeInvestment (_id INTEGER PRIMARY KEY AUTOINCREMENT, investmentName TEXT, singleSessionDuration INTEGER, addictionId INTEGER, totalInvestments INTEGER, isDeleted INTEGER )",
                "CREATE TABLE ReasonsToQuit (_id INTEGER PRIMARY KEY AUTOINCREMENT, addictionId INTEGER, tv_text TEXT )",
                "CREATE TABLE Trophies (TrophyId INTEGER, addictionId INTEGER, timePeriod INTEGER, is_achieved INTEGER )",
                "INSERT INTO Addictions VALUES (1, 'Smoking', 2002, 1003, 1000, 70.0, 1, 502, 1800000)",
                "INSERT INTO Addictions VALUES (2, 'Sugar', 2008, 1001, 2000, 14.0, 2, 503, 0)",
                "INSERT INTO Rewards VALUES (4, 'Bike', 300.0, 1, 0, 0), (5, 'Cake', 5.0, 2, 0, 0), (9, 'Book', 20.0, 1, 0, 1)",
                "INSERT INTO UsageEvents VALUES (1, 5000, 1, 3.5, 60000, 'slip')",
                "INSERT INTO TimeInvestment VALUES (3, 'Running', 1800000, 1, 4, 0)",
                "INSERT INTO ReasonsToQuit VALUES (7, 2, 'Teeth'), (8, 2, 'Weight')",
                "INSERT INTO Trophies VALUES (2, 1, 86400000, 1)"
            ).forEach(db::execSQL)
            // Sets SQLite's user_version, so the repository treats the file as schema version 2
            // and migrates it on first open.
            db.version = 2
        }

        // This first use opens the file and runs the migration.
        val repository = App.repository()
        val habits = repository.getHabits()
        // Icons 2002 and 2008 come back as SMOKING and SUGAR.
        assertEquals(listOf(HabitIcon.SMOKING, HabitIcon.SUGAR), habits.map { it.icon })
        // Old amounts are divided by 7: 70.0 becomes 10.0 and 14.0 becomes 2.0.
        assertEquals(listOf(10.0, 2.0), habits.map { it.dailyMoneySpending })
        // Old times are milliseconds and come back as minutes: 1,800,000 ms / 60,000 = 30.0, and 0
        // stays 0.0.
        assertEquals(listOf(30.0, 0.0), habits.map { it.dailyTimeSpending })
        // Old type 502 becomes TIME and 503 becomes MONEY.
        assertEquals(listOf(PreferredSpendingType.TIME, PreferredSpendingType.MONEY), habits.map { it.preferredSpendingType })
        // Positions are renumbered from 0 within each habit, and both the purchased and the
        // unpurchased reward survive, Bike before Book.
        assertEquals(listOf("Bike" to 0, "Book" to 1), repository.getRewards(1).map { it.name to it.listPosition })
        assertEquals(listOf(0), repository.getRewards(2).map { it.listPosition })
        assertEquals(listOf("Teeth" to 0, "Weight" to 1), repository.getReasons(2).map { it.text to it.listPosition })
        assertEquals(listOf(0), repository.getTimeInvestments(1).map { it.listPosition })
        // The usage event becomes a reset entry that keeps its money, time and comment.
        assertEquals(listOf(DiaryEntry(1, 5000, 1, 3.5, 60000, true, "slip")), repository.getDiaryEntries(1))
        // G2's trophy 2 is the one-day trophy
        assertEquals(listOf(Trophy(TrophyMilestone.ONE_DAY, 1, TimePeriod.DAY_1, true)), repository.getTrophies(1))
        // Every migrated habit is seeded with the default affirmations from resources and with one
        // goal per preset template, in the presets' order.
        val affirmations = context.resources.getStringArray(R.array.default_affirmations).toList()
        val presets = GoalTemplate.presets.map { it.localizedName() to it.durationMs }
        for (id in 1L..2L) {
            assertEquals(affirmations, repository.getAffirmations(id).map { it.text })
            assertEquals(presets, repository.getGoals(id).map { it.name to it.durationMs })
        }
    }
}
