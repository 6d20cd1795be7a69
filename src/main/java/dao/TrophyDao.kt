/*
 * Reads and writes the Trophies table through the shared read and write helpers. One column list,
 * COLUMNS, serves both the select and the insert, so the positions used in toTrophy and in values
 * must follow its order. The TrophyId column holds the milestone code, so getByHabit returns a
 * habit's trophies sorted by milestone code.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import entity.Trophy
import model.TimePeriod
import model.TrophyMilestone
import kotlin.reflect.KClass

/** The Trophies table: a habit's trophies, one per milestone. */
interface TrophyDao {
    suspend fun getByHabit(habitId: Long): List<Trophy>
    suspend fun insertAll(items: List<Trophy>)
    suspend fun deleteAll()
}

class TrophyDaoImpl(private val __db: AppDatabase) : TrophyDao {

    override suspend fun getByHabit(habitId: Long): List<Trophy> =
        __db.read("SELECT $COLUMNS FROM Trophies WHERE addictionId = ? ORDER BY TrophyId", habitId, row = ::toTrophy)

    override suspend fun insertAll(items: List<Trophy>) {
        // Each trophy becomes one bound value list, and all of them are written in a single
        // transaction; an empty list runs the statement zero times.
        __db.write("INSERT INTO Trophies ($COLUMNS) VALUES (?, ?, ?, ?, ?)", items.map(::values))
    }

    override suspend fun deleteAll() {
        // One empty value list makes write run the DELETE exactly once; passing an empty list
        // instead would run nothing.
        __db.write("DELETE FROM Trophies", listOf(emptyArray()))
    }

    private fun toTrophy(row: SQLiteStatement) = Trophy(
        milestone = TrophyMilestone.fromCode(row.getInt(0)),
        habitId = row.getLong(1),
        timePeriod = TimePeriod.fromCode(row.getLong(2)),
        isAchieved = row.getLong(3) != 0L,
        achievedAt = row.getLongOrNull(4)
    )

    private fun values(trophy: Trophy): Array<Any?> = with(trophy) {
        arrayOf(milestone.code, habitId, timePeriod.code, isAchieved, achievedAt)
    }

    companion object {
        private const val COLUMNS = "TrophyId, addictionId, timePeriod, is_achieved, achieved_at"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
