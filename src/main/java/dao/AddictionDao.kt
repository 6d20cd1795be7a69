/*
 * Reads and writes habits in the Addictions table with hand-written SQL over the shared read and
 * write helpers. toHabit and values are mirror images: both follow the column order in COLUMNS,
 * and enum fields are stored as their integer codes and rebuilt with fromCode. Both SELECT and
 * INTO are built from COLUMNS, so the read indices and the bind positions line up.
 */
package dao

import com.norvelio.quitzilla.database.AppDatabase
import model.CounterStyle
import model.CounterType
import model.Habit
import model.HabitAppearance
import model.HabitIcon
import model.PreferredSpendingType
import kotlin.reflect.KClass

/** The Addictions table: one row per habit. */
interface AddictionDao {
    suspend fun getAll(): List<Habit>
    suspend fun getById(id: Long): Habit?
    /** Inserts a habit with id 0 under a new id, or replaces the row of its id; gives the row id. */
    suspend fun save(habit: Habit): Long
    suspend fun insertAll(habits: List<Habit>)
    suspend fun deleteAll()
}

class AddictionDaoImpl(private val __db: AppDatabase) : AddictionDao {

    /**
     * Habits come in list position order, with the id breaking ties.
     */
    override suspend fun getAll(): List<Habit> =
        __db.read("$SELECT ORDER BY positionInTheList, _id", row = ::toHabit)

    /**
     * The id is unique, so at most one row matches; a missing id gives null.
     */
    override suspend fun getById(id: Long): Habit? =
        __db.read("$SELECT WHERE _id = ?", id, row = ::toHabit).firstOrNull()

    override suspend fun save(habit: Habit): Long = __db.write("INSERT OR REPLACE $INTO", listOf(values(habit)))

    override suspend fun insertAll(habits: List<Habit>) {
        // This has no OR REPLACE, unlike save, so it never overwrites a row.
        __db.write("INSERT $INTO", habits.map(::values))
    }

    override suspend fun deleteAll() {
        // One empty value list makes write run the statement once; an empty list would run
        // nothing.
        __db.write("DELETE FROM Addictions", listOf(emptyArray()))
    }

    /**
     * Each index is the column's place in COLUMNS, so index 10 is dailyTImeSpending.
     */
    private fun toHabit(row: androidx.sqlite.SQLiteStatement) = Habit(
        id = row.getLong(0),
        name = row.getText(1),
        icon = HabitIcon.fromCode(row.getInt(2)),
        color = HabitAppearance.fromCode(row.getInt(3)),
        quitDate = row.getLong(4),
        dailyMoneySpending = row.getDouble(5),
        listPosition = row.getInt(6),
        preferredSpendingType = PreferredSpendingType.fromCode(row.getInt(7)),
        counterType = CounterType.fromCode(row.getInt(8)),
        counterStyle = CounterStyle.fromCode(row.getInt(9)),
        dailyTimeSpending = row.getDouble(10),
        dailyFrequency = row.getDouble(11)
    )

    /**
     * Must keep COLUMNS order. The id goes first, for INTO's nullif.
     */
    private fun values(habit: Habit): Array<Any?> = with(habit) {
        arrayOf(
            id, name, icon.code, color.code, quitDate, dailyMoneySpending, listPosition,
            preferredSpendingType.code, counterType.code, counterStyle.code, dailyTimeSpending, dailyFrequency
        )
    }

    companion object {
        private const val COLUMNS = "_id, tv_text, icon, color, quitDate, dailySpending, positionInTheList, " +
                "preferredSpendingType, counterType, counterStyle, dailyTImeSpending, dailyFrequency"
        private const val SELECT = "SELECT $COLUMNS FROM Addictions"
        /**
         * nullif turns id 0 into NULL, which asks SQLite for a new row id.
         */
        private const val INTO = "INTO Addictions ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
