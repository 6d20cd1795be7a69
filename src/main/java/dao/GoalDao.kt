/*
 * Stores a habit's goals in the Goals table. toGoal and values both follow COLUMNS. The booleans
 * isPersonal and isForceCurrent are bound as 0 or 1 and read back as nonzero, and hexColor is kept
 * as text.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import model.Goal
import kotlin.reflect.KClass

/** The Goals table: a habit's goals, shortest first. */
interface GoalDao {
    suspend fun getByHabit(habitId: Long): List<Goal>
    suspend fun insertAll(items: List<Goal>)
    /** Inserts a goal with id 0 under a new id, or replaces the row of its id. */
    suspend fun save(goal: Goal): Long
    suspend fun delete(id: Long)
    suspend fun deleteAll()
}

class GoalDaoImpl(private val __db: AppDatabase) : GoalDao {

    /**
     * Goals are sorted by duration in milliseconds, so a 1 day goal (86400000) comes before a 7
     * day one; equal durations are ordered by id.
     */
    override suspend fun getByHabit(habitId: Long): List<Goal> =
        __db.read("SELECT $COLUMNS FROM Goals WHERE addictionId = ? ORDER BY durationMs, _id", habitId, row = ::toGoal)

    override suspend fun insertAll(items: List<Goal>) {
        // Every goal runs in one transaction, and ids of 0 get new ones from nullif.
        __db.write("INSERT INTO Goals ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?)", items.map(::values))
    }

    override suspend fun save(goal: Goal): Long =
        __db.write("INSERT OR REPLACE INTO Goals ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?)", listOf(values(goal)))

    override suspend fun delete(id: Long) {
        __db.write("DELETE FROM Goals WHERE _id = ?", listOf(arrayOf(id)))
    }

    override suspend fun deleteAll() {
        __db.write("DELETE FROM Goals", listOf(emptyArray()))
    }

    private fun toGoal(row: SQLiteStatement) = Goal(
        id = row.getLong(0),
        habitId = row.getLong(1),
        name = row.getText(2),
        durationMs = row.getLong(3),
        hexColor = row.getText(4),
        isPersonal = row.getLong(5) != 0L,
        isForceCurrent = row.getLong(6) != 0L
    )

    /**
     * The order must match COLUMNS: seven values for seven placeholders.
     */
    private fun values(goal: Goal): Array<Any?> = with(goal) {
        arrayOf(id, habitId, name, durationMs, hexColor, isPersonal, isForceCurrent)
    }

    companion object {
        private const val COLUMNS = "_id, addictionId, name, durationMs, hexColor, isPersonal, isForceCurrent"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
