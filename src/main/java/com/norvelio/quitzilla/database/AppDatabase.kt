/*
 * Provides the app's single Room database, with DAO accessors, and the only migration it
 * registers, which moves a version 2 database to version 3. getInstance builds the database on its
 * first call and returns that same object to every later caller. The migration rebuilds each old
 * table under a _new name. It copies the rows across, replacing NULLs and deriving new columns,
 * then drops the old table and renames the copy. After that it adds indexes and the new
 * Affirmations and Goals tables, and seeds both for each existing addiction. These steps must stay
 * in order, because the seeding reads the rebuilt Addictions table.
 */
package com.norvelio.quitzilla.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import dao.AddictionDao
import dao.AffirmationDao
import dao.DiaryDao
import dao.GoalDao
import dao.ReasonDao
import dao.RewardDao
import dao.TimeInvestmentDao
import dao.TrophyDao
import model.GoalTemplate
import java.util.Locale

abstract class AppDatabase : RoomDatabase() {

    abstract fun addictionDao(): AddictionDao
    abstract fun affirmationDao(): AffirmationDao
    abstract fun usageEventDao(): DiaryDao
    abstract fun goalDao(): GoalDao
    abstract fun reasonToQuitDao(): ReasonDao
    abstract fun rewardDao(): RewardDao
    abstract fun timeInvestmentDao(): TimeInvestmentDao
    abstract fun trophyDao(): TrophyDao

    companion object {
        /**
         * Makes the write inside the synchronized block visible to threads doing the unlocked
         * first read in getInstance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every column except _id is NOT NULL, so the copy below must give each one a
                // value. The copy is positional, so its SELECT list must follow this column order
                // exactly.
                db.execSQL(
                    "CREATE TABLE Addictions_new (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    tv_text TEXT NOT NULL,\n" +
                            "    icon INTEGER NOT NULL,\n" +
                            "    color INTEGER NOT NULL,\n" +
                            "    quitDate INTEGER NOT NULL,\n" +
                            "    dailySpending REAL NOT NULL DEFAULT 0,\n" +
                            "    positionInTheList INTEGER NOT NULL DEFAULT 0,\n" +
                            "    preferredSpendingType INTEGER NOT NULL DEFAULT 0,\n" +
                            "    counterType INTEGER NOT NULL DEFAULT 300,\n" +
                            "    counterStyle INTEGER NOT NULL DEFAULT 400,\n" +
                            "    dailyTImeSpending REAL NOT NULL DEFAULT 0,\n" +
                            "    dailyFrequency REAL NOT NULL DEFAULT 0\n" +
                            ")"
                )
                // COALESCE turns NULLs into fixed values. dailySpending is divided by 7, so 70.0
                // becomes 10.0. For preferredSpendingType, addictionType 502 gives 1, 503 gives 1
                // only when dailyTImeSpending is above 0, and anything else gives 0, with NULL
                // treated as 501. dailyTImeSpending is divided by 60000, so 120000 becomes 2.0.
                // counterType and counterStyle get their fixed values and dailyFrequency starts at
                // 0.
                db.execSQL(
                    "INSERT INTO Addictions_new SELECT\n" +
                            "    _id,\n" +
                            "    COALESCE(tv_text, ''),\n" +
                            "    COALESCE(icon, 2001),\n" +
                            "    COALESCE(color, 1001),\n" +
                            "    COALESCE(quitDate, 0),\n" +
                            "    COALESCE(dailySpending, 0.0) / 7.0,\n" +
                            "    COALESCE(positionInTheList, 0),\n" +
                            "    CASE COALESCE(addictionType, 501)\n" +
                            "        WHEN 502 THEN 1\n" +
                            "        WHEN 503 THEN CASE\n" +
                            "            WHEN COALESCE(dailyTImeSpending, 0) > 0 THEN 1\n" +
                            "            ELSE 0\n" +
                            "        END\n" +
                            "        ELSE 0\n" +
                            "    END,\n" +
                            "    300,\n" +
                            "    400,\n" +
                            "    COALESCE(dailyTImeSpending, 0) / 60000.0,\n" +
                            "    0\n" +
                            "FROM Addictions"
                )
                // The old table is dropped only after its rows are copied, and the rename lets the
                // seeding queries below find the table under its old name.
                db.execSQL("DROP TABLE Addictions")
                db.execSQL("ALTER TABLE Addictions_new RENAME TO Addictions")

                db.execSQL(
                    "CREATE TABLE UsageEvents_new (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    timestamp INTEGER NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    moneySpent REAL NOT NULL DEFAULT 0,\n" +
                            "    timeSpent INTEGER NOT NULL DEFAULT 0,\n" +
                            "    isReset INTEGER NOT NULL DEFAULT 1,\n" +
                            "    comment TEXT\n" +
                            ")"
                )
                // Every existing event gets isReset 1, whatever it held before, and NULL numbers
                // become 0, while comment is copied as is and may stay NULL.
                db.execSQL(
                    "INSERT INTO UsageEvents_new SELECT\n" +
                            "    _id,\n" +
                            "    COALESCE(timestamp, 0),\n" +
                            "    COALESCE(addictionId, 0),\n" +
                            "    COALESCE(moneySpent, 0.0),\n" +
                            "    COALESCE(timeSpent, 0),\n" +
                            "    1,\n" +
                            "    comment\n" +
                            "FROM UsageEvents"
                )
                db.execSQL("DROP TABLE UsageEvents")
                db.execSQL("ALTER TABLE UsageEvents_new RENAME TO UsageEvents")

                db.execSQL(
                    "CREATE TABLE Rewards_new (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    tv_text TEXT NOT NULL,\n" +
                            "    tv_position REAL NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    isPurchased INTEGER NOT NULL DEFAULT 0,\n" +
                            "    isDeleted INTEGER NOT NULL DEFAULT 0,\n" +
                            "    listPosition INTEGER NOT NULL DEFAULT 0,\n" +
                            "    purchaseDate INTEGER\n" +
                            ")"
                )
                // listPosition is a 0-based rank by _id within each addiction. The correlated
                // subquery counts rows of the same addictionId whose _id is at most this row's,
                // then subtracts 1, so ids 4, 9 and 12 of one addiction get 0, 1 and 2. NULL
                // addictionIds count as 0 on both sides, and purchaseDate starts NULL on every
                // row.
                db.execSQL(
                    "INSERT INTO Rewards_new SELECT\n" +
                            "    r1._id,\n" +
                            "    COALESCE(r1.tv_text, ''),\n" +
                            "    COALESCE(r1.tv_position, 0.0),\n" +
                            "    COALESCE(r1.addictionId, 0),\n" +
                            "    COALESCE(r1.isPurchased, 0),\n" +
                            "    COALESCE(r1.isDeleted, 0),\n" +
                            "    COALESCE((\n" +
                            "        SELECT COUNT(*) - 1\n" +
                            "        FROM Rewards r2\n" +
                            "        WHERE COALESCE(r2.addictionId, 0) = COALESCE(r1.addictionId, 0)\n" +
                            "          AND r2._id <= r1._id\n" +
                            "    ), 0),\n" +
                            "    NULL\n" +
                            "FROM Rewards r1"
                )
                // Same drop-then-rename order as for Addictions, so the copy takes over the name
                // Rewards.
                db.execSQL("DROP TABLE Rewards")
                db.execSQL("ALTER TABLE Rewards_new RENAME TO Rewards")

                db.execSQL(
                    "CREATE TABLE TimeInvestment_new (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    investmentName TEXT NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    singleSessionDuration INTEGER NOT NULL,\n" +
                            "    totalInvestments INTEGER NOT NULL DEFAULT 0,\n" +
                            "    isDeleted INTEGER NOT NULL DEFAULT 0,\n" +
                            "    listPosition INTEGER NOT NULL DEFAULT 0\n" +
                            ")"
                )
                // Ranks time investments per addiction by _id, the same way as Rewards, to fill
                // listPosition.
                db.execSQL(
                    "INSERT INTO TimeInvestment_new SELECT\n" +
                            "    t1._id,\n" +
                            "    COALESCE(t1.investmentName, ''),\n" +
                            "    COALESCE(t1.addictionId, 0),\n" +
                            "    COALESCE(t1.singleSessionDuration, 0),\n" +
                            "    COALESCE(t1.totalInvestments, 0),\n" +
                            "    COALESCE(t1.isDeleted, 0),\n" +
                            "    COALESCE((\n" +
                            "        SELECT COUNT(*) - 1\n" +
                            "        FROM TimeInvestment t2\n" +
                            "        WHERE COALESCE(t2.addictionId, 0) = COALESCE(t1.addictionId, 0)\n" +
                            "          AND t2._id <= t1._id\n" +
                            "    ), 0)\n" +
                            "FROM TimeInvestment t1"
                )
                db.execSQL("DROP TABLE TimeInvestment")
                db.execSQL("ALTER TABLE TimeInvestment_new RENAME TO TimeInvestment")

                db.execSQL(
                    "CREATE TABLE ReasonsToQuit_new (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    tv_text TEXT NOT NULL,\n" +
                            "    listPosition INTEGER NOT NULL DEFAULT 0\n" +
                            ")"
                )
                // Reasons get the same per-addiction ranking, and a reason whose addictionId was
                // NULL is stored and ranked under addiction 0.
                db.execSQL(
                    "INSERT INTO ReasonsToQuit_new SELECT\n" +
                            "    r1._id,\n" +
                            "    COALESCE(r1.addictionId, 0),\n" +
                            "    COALESCE(r1.tv_text, ''),\n" +
                            "    COALESCE((\n" +
                            "        SELECT COUNT(*) - 1\n" +
                            "        FROM ReasonsToQuit r2\n" +
                            "        WHERE COALESCE(r2.addictionId, 0) = COALESCE(r1.addictionId, 0)\n" +
                            "          AND r2._id <= r1._id\n" +
                            "    ), 0)\n" +
                            "FROM ReasonsToQuit r1"
                )
                db.execSQL("DROP TABLE ReasonsToQuit")
                db.execSQL("ALTER TABLE ReasonsToQuit_new RENAME TO ReasonsToQuit")

                // The composite primary key allows at most one row per TrophyId and addictionId
                // pair.
                db.execSQL(
                    "CREATE TABLE Trophies_new (\n" +
                            "    TrophyId INTEGER NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    timePeriod INTEGER NOT NULL,\n" +
                            "    is_achieved INTEGER NOT NULL DEFAULT 0,\n" +
                            "    achieved_at INTEGER,\n" +
                            "    PRIMARY KEY (TrophyId, addictionId)\n" +
                            ")"
                )
                // OR REPLACE means rows that map to the same pair, including pairs produced by
                // replacing NULLs, leave one surviving row and do not fail the insert. achieved_at
                // is not listed, so it stays NULL.
                db.execSQL(
                    "INSERT OR REPLACE INTO Trophies_new (TrophyId, addictionId, timePeriod, is_achieved)\n" +
                            "SELECT\n" +
                            "    COALESCE(TrophyId, 1),\n" +
                            "    COALESCE(addictionId, 0),\n" +
                            "    COALESCE(timePeriod, 86400000),\n" +
                            "    COALESCE(is_achieved, 0)\n" +
                            "FROM Trophies"
                )
                db.execSQL("DROP TABLE Trophies")
                db.execSQL("ALTER TABLE Trophies_new RENAME TO Trophies")

                // IF NOT EXISTS lets this step pass if the table is already there.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS Affirmations (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    tv_text TEXT NOT NULL,\n" +
                            "    listPosition INTEGER NOT NULL DEFAULT 0\n" +
                            ")"
                )

                db.execSQL("CREATE INDEX IF NOT EXISTS index_UsageEvents_addictionId ON UsageEvents(addictionId)")
                // Column order lets this index serve filters on addictionId, or on addictionId
                // plus isReset, with rows read in timestamp order.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_UsageEvents_habit_reset_ts\n" +
                            "ON UsageEvents(addictionId, isReset, timestamp)"
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_Rewards_addictionId ON Rewards(addictionId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_TimeInvestment_addictionId ON TimeInvestment(addictionId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_ReasonsToQuit_addictionId ON ReasonsToQuit(addictionId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_Affirmations_addictionId ON Affirmations(addictionId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_Trophies_addictionId ON Trophies(addictionId)")

                // Migration code gets no Context, so the strings are read through the application
                // instance, in whatever language its resources resolve to while the migration
                // runs.
                val defaultAffirmations = App.instance
                    .resources
                    .getStringArray(R.array.default_affirmations)

                // Seed the default affirmations for every existing addiction
                db.query("SELECT _id FROM Addictions").use { addictionCursor ->
                    while (addictionCursor.moveToNext()) {
                        val addictionId = addictionCursor.getLong(0)
                        // The array index becomes listPosition, so the seeded affirmations keep
                        // the array's order.
                        defaultAffirmations.forEachIndexed { index, text ->
                            db.execSQL(
                                "INSERT INTO Affirmations (addictionId, tv_text, listPosition) VALUES (?, ?, ?)",
                                arrayOf(addictionId, text, index)
                            )
                        }
                    }
                }

                // Created after Affirmations are seeded and before goals are seeded, so the
                // inserts below have a table to write to.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS Goals (\n" +
                            "    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    addictionId INTEGER NOT NULL,\n" +
                            "    name TEXT NOT NULL,\n" +
                            "    durationMs INTEGER NOT NULL,\n" +
                            "    hexColor TEXT NOT NULL,\n" +
                            "    isPersonal INTEGER NOT NULL DEFAULT 0,\n" +
                            "    isForceCurrent INTEGER NOT NULL DEFAULT 0\n" +
                            ")"
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_Goals_addictionId ON Goals(addictionId)")

                // Seed the preset goals, named in the current locale, for every existing addiction
                val locale = Locale.getDefault()
                db.query("SELECT _id FROM Addictions").use { addictionCursor ->
                    while (addictionCursor.moveToNext()) {
                        val addictionId = addictionCursor.getLong(0)
                        // Each preset is stored with its name as text in the current default
                        // locale, and isPersonal and isForceCurrent are fixed at 0.
                        GoalTemplate.presets.forEach { template ->
                            db.execSQL(
                                "INSERT INTO Goals (addictionId, name, durationMs, hexColor, isPersonal, isForceCurrent)\n" +
                                        "VALUES (?, ?, ?, ?, 0, 0)",
                                arrayOf<Any>(addictionId, template.getName(locale), template.durationMs, template.hexColor)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Public accessor for MIGRATION_2_3, which buildDatabase also registers.
         */
        fun getMigration(): Migration {
            return MIGRATION_2_3
        }

        /**
         * Uses the application context, so the database never holds a reference to a shorter-lived
         * context passed in. AUTOMATIC lets Room choose the journal mode for the device. Only the
         * 2 to 3 migration is registered, so Room has no other upgrade path.
         */
        private fun buildDatabase(context: Context): AppDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "quitzilla.db"
            )
                .setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
                .addMigrations(getMigration())
                .build()

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking. The first read skips the lock once the database exists. The
            // second read, inside synchronized, stops two threads that both saw null from building
            // two databases. Only the context from the first successful call is used.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also {
                    INSTANCE = it
                }
            }
        }
    }
}
