/*
 * Creates and checks the SQLite schema for eight tables and hands out one data-access object for
 * each group of tables. Seven of the tables carry an indexed addictionId column, and none declares
 * a foreign key. Room calls createOpenDelegate to get the hooks it runs when a file is created,
 * opened, migrated or validated, and calls createInvalidationTracker to learn which tables to
 * watch for changes. The table list is repeated in createAllTables, dropAllTables,
 * onValidateSchema, the invalidation tracker and clearAllTables, so adding, renaming or removing a
 * table means editing all of those places together. Each DAO is built lazily around this database
 * object and then reused.
 */
package com.norvelio.quitzilla.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import dao.AddictionDao
import dao.AddictionDaoImpl
import dao.AffirmationDao
import dao.AffirmationDaoImpl
import dao.DiaryDao
import dao.DiaryDaoImpl
import dao.GoalDao
import dao.GoalDaoImpl
import dao.ReasonDao
import dao.ReasonDaoImpl
import dao.RewardDao
import dao.RewardDaoImpl
import dao.TimeInvestmentDao
import dao.TimeInvestmentDaoImpl
import dao.TrophyDao
import dao.TrophyDaoImpl
import kotlin.reflect.KClass

@Suppress("unused", "FunctionName", "ClassName", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * lazy uses its synchronized default, so concurrent first calls to affirmationDao() still
     * build exactly one AffirmationDaoImpl, and later calls return that same instance. Passing
     * this lets the DAO run its queries through this database.
     */
    private val _affirmationDao: Lazy<AffirmationDao> = lazy {
        AffirmationDaoImpl(this)
    }

    private val _diaryDao: Lazy<DiaryDao> = lazy {
        DiaryDaoImpl(this)
    }

    private val _goalDao: Lazy<GoalDao> = lazy {
        GoalDaoImpl(this)
    }

    private val _addictionDao: Lazy<AddictionDao> = lazy {
        AddictionDaoImpl(this)
    }

    private val _reasonDao: Lazy<ReasonDao> = lazy {
        ReasonDaoImpl(this)
    }

    private val _rewardDao: Lazy<RewardDao> = lazy {
        RewardDaoImpl(this)
    }

    private val _timeInvestmentDao: Lazy<TimeInvestmentDao> = lazy {
        TimeInvestmentDaoImpl(this)
    }

    /**
     * Same pattern as the fields above: no DAO is constructed until its getter is first called, so
     * opening the database builds none of them.
     */
    private val _trophyDao: Lazy<TrophyDao> = lazy {
        TrophyDaoImpl(this)
    }

    /**
     * Room asks for this delegate once. The delegate owns table creation, table dropping, the open
     * and migration hooks, and the schema check for this database.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The 3 is the schema version that Room compares with the version stored in the file to
        // decide whether migrations must run. The first hash string must equal the literal
        // inserted into room_master_table below, because Room reads that row back on open to
        // confirm the file matches this schema.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "effe7e4b7a738e179d1d75b09f6bfbda", "6c03ee36e3e6f23780c482098aa9d0d1") {
            // Runs on a fresh database file. Every statement uses IF NOT EXISTS, so if the file
            // already holds some of these tables or indices, they are left untouched and the
            // statement does not fail.
            public override fun createAllTables(connection: SQLiteConnection) {
                // SQLite fills in columns that have a DEFAULT clause when an INSERT leaves them
                // out. For example, inserting only the required columns stores counterType = 300
                // and counterStyle = 400. dailySpending and dailyTImeSpending have no default, so
                // every insert must supply them. These defaults are repeated in onValidateSchema
                // and must stay identical there.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `Addictions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tv_text` TEXT NOT NULL, `icon` INTEGER NOT NULL, `color` INTEGER NOT NULL, `quitDate` INTEGER NOT NULL, `dailySpending` REAL NOT NULL, `positionInTheList` INTEGER NOT NULL, `preferredSpendingType` INTEGER NOT NULL DEFAULT 0, `counterType` INTEGER NOT NULL DEFAULT 300, `counterStyle` INTEGER NOT NULL DEFAULT 400, `dailyTImeSpending` REAL NOT NULL, `dailyFrequency` REAL NOT NULL DEFAULT 0)")
                // comment is the only nullable column in this table. An insert that omits isReset
                // stores 1 for it.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `UsageEvents` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `addictionId` INTEGER NOT NULL, `moneySpent` REAL NOT NULL, `timeSpent` INTEGER NOT NULL, `isReset` INTEGER NOT NULL DEFAULT 1, `comment` TEXT)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UsageEvents_addictionId` ON `UsageEvents` (`addictionId`)")
                // The column order (addictionId, isReset, timestamp) decides which queries can use
                // this index: filtering on addictionId and isReset, then ranging or sorting on
                // timestamp, can be served from the index. Reordering the columns changes that and
                // breaks the matching index entry in onValidateSchema.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_UsageEvents_habit_reset_ts` ON `UsageEvents` (`addictionId`, `isReset`, `timestamp`)")
                // purchaseDate is nullable, so a reward row can exist without a date. tv_position
                // is REAL, while listPosition is an INTEGER that defaults to 0.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `Rewards` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tv_text` TEXT NOT NULL, `tv_position` REAL NOT NULL, `addictionId` INTEGER NOT NULL, `isPurchased` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL DEFAULT 0, `purchaseDate` INTEGER)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Rewards_addictionId` ON `Rewards` (`addictionId`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `TimeInvestment` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `investmentName` TEXT NOT NULL, `addictionId` INTEGER NOT NULL, `singleSessionDuration` INTEGER NOT NULL, `totalInvestments` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL DEFAULT 0)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TimeInvestment_addictionId` ON `TimeInvestment` (`addictionId`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `ReasonsToQuit` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `addictionId` INTEGER NOT NULL, `tv_text` TEXT NOT NULL, `listPosition` INTEGER NOT NULL DEFAULT 0)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ReasonsToQuit_addictionId` ON `ReasonsToQuit` (`addictionId`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `Affirmations` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `addictionId` INTEGER NOT NULL, `tv_text` TEXT NOT NULL, `listPosition` INTEGER NOT NULL DEFAULT 0)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Affirmations_addictionId` ON `Affirmations` (`addictionId`)")
                // Trophies has no autoincrement id. Its primary key is the pair (TrophyId,
                // addictionId), so one TrophyId may appear once per addictionId, and a second
                // insert of an existing pair conflicts. achieved_at is nullable.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `Trophies` (`TrophyId` INTEGER NOT NULL, `addictionId` INTEGER NOT NULL, `timePeriod` INTEGER NOT NULL, `is_achieved` INTEGER NOT NULL, `achieved_at` INTEGER, PRIMARY KEY(`TrophyId`, `addictionId`))")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Trophies_addictionId` ON `Trophies` (`addictionId`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `Goals` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `addictionId` INTEGER NOT NULL, `name` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `hexColor` TEXT NOT NULL, `isPersonal` INTEGER NOT NULL DEFAULT 0, `isForceCurrent` INTEGER NOT NULL DEFAULT 0)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Goals_addictionId` ON `Goals` (`addictionId`)")
                // room_master_table is Room's own bookkeeping table, separate from the eight data
                // tables.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The single row with id 42 holds the identity hash. INSERT OR REPLACE overwrites
                // that row instead of adding a second one if this runs again.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'effe7e4b7a738e179d1d75b09f6bfbda')")
            }

            // Drops the eight data tables but leaves room_master_table in place. Once the tables
            // are recreated, every stored row is gone.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `Addictions`")
                connection.execSQL("DROP TABLE IF EXISTS `UsageEvents`")
                connection.execSQL("DROP TABLE IF EXISTS `Rewards`")
                connection.execSQL("DROP TABLE IF EXISTS `TimeInvestment`")
                connection.execSQL("DROP TABLE IF EXISTS `ReasonsToQuit`")
                connection.execSQL("DROP TABLE IF EXISTS `Affirmations`")
                connection.execSQL("DROP TABLE IF EXISTS `Trophies`")
                connection.execSQL("DROP TABLE IF EXISTS `Goals`")
            }

            // No extra work is done after the tables are created.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // Starts change tracking on the newly opened connection. Without this call, observers
            // registered through the tracker built below would not hear about writes.
            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            // Runs before any migration step and removes FTS sync triggers so they cannot fire
            // during migration. None of the tables created here is an FTS table.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // Nothing runs after migration. The resulting schema is checked separately, in
            // onValidateSchema.
            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Compares each table as it exists in the file with the shape declared here, one table
            // at a time in a fixed order. It returns a failed result naming the first table that
            // differs, and reports success only when all eight match.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                // Each Column is built from: name, declared type, not-null flag, primary-key
                // position (1 for the key column, 0 otherwise), default value as SQL text or null,
                // and a marker that the column comes from an entity. Together they must describe
                // exactly what createAllTables produces.
                val _columnsAddictions: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsAddictions.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsAddictions.put("tv_text", TableInfo.Column("tv_text", "TEXT", true, 0, null, 1))
                _columnsAddictions.put("icon", TableInfo.Column("icon", "INTEGER", true, 0, null, 1))
                _columnsAddictions.put("color", TableInfo.Column("color", "INTEGER", true, 0, null, 1))
                _columnsAddictions.put("quitDate", TableInfo.Column("quitDate", "INTEGER", true, 0, null, 1))
                _columnsAddictions.put("dailySpending", TableInfo.Column("dailySpending", "REAL", true, 0, null, 1))
                _columnsAddictions.put("positionInTheList", TableInfo.Column("positionInTheList", "INTEGER", true, 0, null, 1))
                // The default text "0" must equal the DEFAULT in the CREATE TABLE statement. A
                // column added by a migration with a different default, or with no default, makes
                // the Addictions check fail.
                _columnsAddictions.put("preferredSpendingType", TableInfo.Column("preferredSpendingType", "INTEGER", true, 0, "0", 1))
                _columnsAddictions.put("counterType", TableInfo.Column("counterType", "INTEGER", true, 0, "300", 1))
                _columnsAddictions.put("counterStyle", TableInfo.Column("counterStyle", "INTEGER", true, 0, "400", 1))
                _columnsAddictions.put("dailyTImeSpending", TableInfo.Column("dailyTImeSpending", "REAL", true, 0, null, 1))
                _columnsAddictions.put("dailyFrequency", TableInfo.Column("dailyFrequency", "REAL", true, 0, "0", 1))
                // Addictions is expected to have no foreign keys and no indices, unlike the other
                // seven tables.
                val _foreignKeysAddictions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesAddictions: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoAddictions: TableInfo = TableInfo("Addictions", _columnsAddictions, _foreignKeysAddictions, _indicesAddictions)
                // TableInfo.read inspects the live table through the connection, so the comparison
                // is against what the file really holds, not against the SQL above.
                val _existingAddictions: TableInfo = TableInfo.read(connection, "Addictions")
                // Returns on the first mismatch. Later tables are not checked, so only one table's
                // difference is reported per open.
                if (!_infoAddictions.equals(_existingAddictions)) {
                    // The message names the table and the entity class it maps to, then prints the
                    // expected description followed by the one read from the file. Comparing the
                    // two shows which column or index drifted.
                    return RoomOpenDelegate.ValidationResult(false, """
                            |Addictions(com.norvelio.quitzilla.database.entity.HabitEntity).
                            | Expected:
                            |""".trimMargin() + _infoAddictions + """
                            |
                            | Found:
                            |""".trimMargin() + _existingAddictions)
                }
                // UsageEvents follows the same pattern as Addictions, but also expects two
                // indices.
                val _columnsUsageEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsUsageEvents.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsUsageEvents.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
                _columnsUsageEvents.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 0, null, 1))
                _columnsUsageEvents.put("moneySpent", TableInfo.Column("moneySpent", "REAL", true, 0, null, 1))
                _columnsUsageEvents.put("timeSpent", TableInfo.Column("timeSpent", "INTEGER", true, 0, null, 1))
                _columnsUsageEvents.put("isReset", TableInfo.Column("isReset", "INTEGER", true, 0, "1", 1))
                // notNull false mirrors the nullable comment column. Changing the nullability on
                // only one side fails validation.
                _columnsUsageEvents.put("comment", TableInfo.Column("comment", "TEXT", false, 0, null, 1))
                val _foreignKeysUsageEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesUsageEvents: MutableSet<TableInfo.Index> = mutableSetOf()
                // Each Index entry gives the index name, the unique flag (false here), the columns
                // and the sort order for each column.
                _indicesUsageEvents.add(TableInfo.Index("index_UsageEvents_addictionId", false, listOf("addictionId"), listOf("ASC")))
                // The columns must be listed as addictionId, isReset, timestamp, in the same order
                // as the CREATE INDEX statement.
                _indicesUsageEvents.add(TableInfo.Index("index_UsageEvents_habit_reset_ts", false, listOf("addictionId", "isReset", "timestamp"), listOf("ASC", "ASC", "ASC")))
                val _infoUsageEvents: TableInfo = TableInfo("UsageEvents", _columnsUsageEvents, _foreignKeysUsageEvents, _indicesUsageEvents)
                val _existingUsageEvents: TableInfo = TableInfo.read(connection, "UsageEvents")
                if (!_infoUsageEvents.equals(_existingUsageEvents)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |UsageEvents(com.norvelio.quitzilla.database.entity.DiaryEntryEntity).
                            | Expected:
                            |""".trimMargin() + _infoUsageEvents + """
                            |
                            | Found:
                            |""".trimMargin() + _existingUsageEvents)
                }
                val _columnsRewards: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsRewards.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsRewards.put("tv_text", TableInfo.Column("tv_text", "TEXT", true, 0, null, 1))
                _columnsRewards.put("tv_position", TableInfo.Column("tv_position", "REAL", true, 0, null, 1))
                _columnsRewards.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 0, null, 1))
                _columnsRewards.put("isPurchased", TableInfo.Column("isPurchased", "INTEGER", true, 0, null, 1))
                _columnsRewards.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1))
                _columnsRewards.put("listPosition", TableInfo.Column("listPosition", "INTEGER", true, 0, "0", 1))
                // Nullable here, matching the purchaseDate column that has no NOT NULL in
                // createAllTables.
                _columnsRewards.put("purchaseDate", TableInfo.Column("purchaseDate", "INTEGER", false, 0, null, 1))
                val _foreignKeysRewards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesRewards: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesRewards.add(TableInfo.Index("index_Rewards_addictionId", false, listOf("addictionId"), listOf("ASC")))
                val _infoRewards: TableInfo = TableInfo("Rewards", _columnsRewards, _foreignKeysRewards, _indicesRewards)
                val _existingRewards: TableInfo = TableInfo.read(connection, "Rewards")
                if (!_infoRewards.equals(_existingRewards)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |Rewards(com.norvelio.quitzilla.database.entity.RewardEntity).
                            | Expected:
                            |""".trimMargin() + _infoRewards + """
                            |
                            | Found:
                            |""".trimMargin() + _existingRewards)
                }
                // TimeInvestment, ReasonsToQuit and Affirmations follow the same pattern. Each
                // expects one non-unique index on addictionId and a listPosition default of "0".
                val _columnsTimeInvestment: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsTimeInvestment.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsTimeInvestment.put("investmentName", TableInfo.Column("investmentName", "TEXT", true, 0, null, 1))
                _columnsTimeInvestment.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 0, null, 1))
                _columnsTimeInvestment.put("singleSessionDuration", TableInfo.Column("singleSessionDuration", "INTEGER", true, 0, null, 1))
                _columnsTimeInvestment.put("totalInvestments", TableInfo.Column("totalInvestments", "INTEGER", true, 0, null, 1))
                _columnsTimeInvestment.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1))
                _columnsTimeInvestment.put("listPosition", TableInfo.Column("listPosition", "INTEGER", true, 0, "0", 1))
                val _foreignKeysTimeInvestment: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesTimeInvestment: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesTimeInvestment.add(TableInfo.Index("index_TimeInvestment_addictionId", false, listOf("addictionId"), listOf("ASC")))
                val _infoTimeInvestment: TableInfo = TableInfo("TimeInvestment", _columnsTimeInvestment, _foreignKeysTimeInvestment, _indicesTimeInvestment)
                val _existingTimeInvestment: TableInfo = TableInfo.read(connection, "TimeInvestment")
                if (!_infoTimeInvestment.equals(_existingTimeInvestment)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |TimeInvestment(com.norvelio.quitzilla.database.entity.TimeInvestmentEntity).
                            | Expected:
                            |""".trimMargin() + _infoTimeInvestment + """
                            |
                            | Found:
                            |""".trimMargin() + _existingTimeInvestment)
                }
                val _columnsReasonsToQuit: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsReasonsToQuit.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsReasonsToQuit.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 0, null, 1))
                _columnsReasonsToQuit.put("tv_text", TableInfo.Column("tv_text", "TEXT", true, 0, null, 1))
                _columnsReasonsToQuit.put("listPosition", TableInfo.Column("listPosition", "INTEGER", true, 0, "0", 1))
                val _foreignKeysReasonsToQuit: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesReasonsToQuit: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesReasonsToQuit.add(TableInfo.Index("index_ReasonsToQuit_addictionId", false, listOf("addictionId"), listOf("ASC")))
                val _infoReasonsToQuit: TableInfo = TableInfo("ReasonsToQuit", _columnsReasonsToQuit, _foreignKeysReasonsToQuit, _indicesReasonsToQuit)
                val _existingReasonsToQuit: TableInfo = TableInfo.read(connection, "ReasonsToQuit")
                if (!_infoReasonsToQuit.equals(_existingReasonsToQuit)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |ReasonsToQuit(com.norvelio.quitzilla.database.entity.ReasonEntity).
                            | Expected:
                            |""".trimMargin() + _infoReasonsToQuit + """
                            |
                            | Found:
                            |""".trimMargin() + _existingReasonsToQuit)
                }
                val _columnsAffirmations: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsAffirmations.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsAffirmations.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 0, null, 1))
                _columnsAffirmations.put("tv_text", TableInfo.Column("tv_text", "TEXT", true, 0, null, 1))
                _columnsAffirmations.put("listPosition", TableInfo.Column("listPosition", "INTEGER", true, 0, "0", 1))
                val _foreignKeysAffirmations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesAffirmations: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesAffirmations.add(TableInfo.Index("index_Affirmations_addictionId", false, listOf("addictionId"), listOf("ASC")))
                val _infoAffirmations: TableInfo = TableInfo("Affirmations", _columnsAffirmations, _foreignKeysAffirmations, _indicesAffirmations)
                val _existingAffirmations: TableInfo = TableInfo.read(connection, "Affirmations")
                if (!_infoAffirmations.equals(_existingAffirmations)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |Affirmations(com.norvelio.quitzilla.database.entity.AffirmationEntity).
                            | Expected:
                            |""".trimMargin() + _infoAffirmations + """
                            |
                            | Found:
                            |""".trimMargin() + _existingAffirmations)
                }
                val _columnsTrophies: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsTrophies.put("TrophyId", TableInfo.Column("TrophyId", "INTEGER", true, 1, null, 1))
                // Primary-key positions 1 and 2 record the order of the composite key. Swapping
                // them would describe PRIMARY KEY(addictionId, TrophyId), which fails against the
                // table created above.
                _columnsTrophies.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 2, null, 1))
                _columnsTrophies.put("timePeriod", TableInfo.Column("timePeriod", "INTEGER", true, 0, null, 1))
                _columnsTrophies.put("is_achieved", TableInfo.Column("is_achieved", "INTEGER", true, 0, null, 1))
                // achieved_at is the only nullable Trophies column.
                _columnsTrophies.put("achieved_at", TableInfo.Column("achieved_at", "INTEGER", false, 0, null, 1))
                val _foreignKeysTrophies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesTrophies: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesTrophies.add(TableInfo.Index("index_Trophies_addictionId", false, listOf("addictionId"), listOf("ASC")))
                val _infoTrophies: TableInfo = TableInfo("Trophies", _columnsTrophies, _foreignKeysTrophies, _indicesTrophies)
                val _existingTrophies: TableInfo = TableInfo.read(connection, "Trophies")
                if (!_infoTrophies.equals(_existingTrophies)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |Trophies(com.norvelio.quitzilla.database.entity.TrophyEntity).
                            | Expected:
                            |""".trimMargin() + _infoTrophies + """
                            |
                            | Found:
                            |""".trimMargin() + _existingTrophies)
                }
                val _columnsGoals: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsGoals.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, 1))
                _columnsGoals.put("addictionId", TableInfo.Column("addictionId", "INTEGER", true, 0, null, 1))
                _columnsGoals.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
                _columnsGoals.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1))
                _columnsGoals.put("hexColor", TableInfo.Column("hexColor", "TEXT", true, 0, null, 1))
                // isPersonal and isForceCurrent both expect default "0", matching the Goals CREATE
                // TABLE statement.
                _columnsGoals.put("isPersonal", TableInfo.Column("isPersonal", "INTEGER", true, 0, "0", 1))
                _columnsGoals.put("isForceCurrent", TableInfo.Column("isForceCurrent", "INTEGER", true, 0, "0", 1))
                val _foreignKeysGoals: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesGoals: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesGoals.add(TableInfo.Index("index_Goals_addictionId", false, listOf("addictionId"), listOf("ASC")))
                val _infoGoals: TableInfo = TableInfo("Goals", _columnsGoals, _foreignKeysGoals, _indicesGoals)
                val _existingGoals: TableInfo = TableInfo.read(connection, "Goals")
                if (!_infoGoals.equals(_existingGoals)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |Goals(com.norvelio.quitzilla.database.entity.GoalEntity).
                            | Expected:
                            |""".trimMargin() + _infoGoals + """
                            |
                            | Found:
                            |""".trimMargin() + _existingGoals)
                }
                // Reached only when all eight tables matched their declared shapes.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * Lists the tables whose writes should notify observers.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        // Left empty because none of these tables keeps its content in a separate shadow table.
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        // Left empty because the schema declares no views.
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // These names must match the tables created above. A table missing from this list could
        // change without any observer hearing about it.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Addictions", "UsageEvents", "Rewards", "TimeInvestment", "ReasonsToQuit", "Affirmations", "Trophies", "Goals")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports needing. Room
     * checks this map while building the database to confirm that each required converter has been
     * supplied.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(AddictionDao::class, AddictionDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(DiaryDao::class, DiaryDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(RewardDao::class, RewardDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(TimeInvestmentDao::class, TimeInvestmentDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(ReasonDao::class, ReasonDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(AffirmationDao::class, AffirmationDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(TrophyDao::class, TrophyDaoImpl.getRequiredConverters())
        _typeConvertersMap.put(GoalDao::class, GoalDaoImpl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun clearAllTables() {
        // Deletes every row from all eight tables but keeps the tables themselves and
        // room_master_table. The false flag matches the schema's lack of foreign keys.
        super.performClear(false, "Addictions", "UsageEvents", "Rewards", "TimeInvestment", "ReasonsToQuit", "Affirmations", "Trophies", "Goals")
    }

    /**
     * Returns an empty set, so no auto-migration spec classes have to be provided when the
     * database is built.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so this class adds no automatic migrations. The incoming map is
     * ignored.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each getter reads its Lazy value, which creates the DAO on the first call and reuses it on
     * every later call.
     */
    public override fun addictionDao(): AddictionDao = _addictionDao.value

    /**
     * usageEventDao() returns the DiaryDao instance from _diaryDao. No field is named for usage
     * events.
     */
    public override fun usageEventDao(): DiaryDao = _diaryDao.value

    public override fun rewardDao(): RewardDao = _rewardDao.value

    public override fun timeInvestmentDao(): TimeInvestmentDao = _timeInvestmentDao.value

    /**
     * reasonToQuitDao() is served by the ReasonDao field.
     */
    public override fun reasonToQuitDao(): ReasonDao = _reasonDao.value

    public override fun trophyDao(): TrophyDao = _trophyDao.value

    public override fun affirmationDao(): AffirmationDao = _affirmationDao.value

    public override fun goalDao(): GoalDao = _goalDao.value
}
