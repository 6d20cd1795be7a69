/*
 * Stores what a habit's saved time goes into in the TimeInvestment table. toTimeInvestment and
 * values both follow COLUMNS, with the session length in singleSessionDuration. isDeleted is bound
 * as 0 or 1 and read back as nonzero.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import entity.TimeInvestment
import kotlin.reflect.KClass

/** The TimeInvestment table: what a habit's saved time goes into. */
interface TimeInvestmentDao {
    suspend fun getByHabit(habitId: Long): List<TimeInvestment>
    suspend fun insertAll(items: List<TimeInvestment>)
    suspend fun deleteAll()
}

class TimeInvestmentDaoImpl(private val __db: AppDatabase) : TimeInvestmentDao {

    /**
     * Rows come in list order, with the id breaking ties.
     */
    override suspend fun getByHabit(habitId: Long): List<TimeInvestment> =
        __db.read("SELECT $COLUMNS FROM TimeInvestment WHERE addictionId = ? ORDER BY listPosition, _id", habitId, row = ::toTimeInvestment)

    override suspend fun insertAll(items: List<TimeInvestment>) {
        // One transaction for all items; nullif turns an id of 0 into a new id.
        __db.write("INSERT INTO TimeInvestment ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?)", items.map(::values))
    }

    override suspend fun deleteAll() {
        // An empty value array is still needed so that the DELETE runs once.
        __db.write("DELETE FROM TimeInvestment", listOf(emptyArray()))
    }

    private fun toTimeInvestment(row: SQLiteStatement) = TimeInvestment(
        id = row.getLong(0),
        name = row.getText(1),
        habitId = row.getLong(2),
        sessionDuration = row.getLong(3),
        totalInvestments = row.getInt(4),
        isDeleted = row.getLong(5) != 0L,
        listPosition = row.getInt(6)
    )

    private fun values(investment: TimeInvestment): Array<Any?> = with(investment) {
        // Must follow COLUMNS: seven values for seven placeholders.
        arrayOf(id, name, habitId, sessionDuration, totalInvestments, isDeleted, listPosition)
    }

    companion object {
        private const val COLUMNS = "_id, investmentName, addictionId, singleSessionDuration, totalInvestments, isDeleted, listPosition"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
