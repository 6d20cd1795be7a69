/*
 * Stores a habit's reasons to quit in the ReasonsToQuit table, with text in tv_text. Rows are read
 * in list position order, and toReason and values both follow COLUMNS.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import entity.Reason
import kotlin.reflect.KClass

/** The ReasonsToQuit table: a habit's reasons to quit. */
interface ReasonDao {
    suspend fun getByHabit(habitId: Long): List<Reason>
    suspend fun insertAll(items: List<Reason>)
    suspend fun deleteAll()
}

class ReasonDaoImpl(private val __db: AppDatabase) : ReasonDao {

    /**
     * Ties in listPosition are ordered by id.
     */
    override suspend fun getByHabit(habitId: Long): List<Reason> =
        __db.read("SELECT $COLUMNS FROM ReasonsToQuit WHERE addictionId = ? ORDER BY listPosition, _id", habitId, row = ::toReason)

    override suspend fun insertAll(items: List<Reason>) {
        // All reasons go in in one transaction; an id of 0 gets a new row id.
        __db.write("INSERT INTO ReasonsToQuit ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?)", items.map(::values))
    }

    override suspend fun deleteAll() {
        // The single empty value list runs the DELETE once.
        __db.write("DELETE FROM ReasonsToQuit", listOf(emptyArray()))
    }

    private fun toReason(row: SQLiteStatement) = Reason(
        id = row.getLong(0),
        habitId = row.getLong(1),
        text = row.getText(2),
        listPosition = row.getInt(3)
    )

    private fun values(reason: Reason): Array<Any?> = with(reason) { arrayOf(id, habitId, text, listPosition) }

    companion object {
        private const val COLUMNS = "_id, addictionId, tv_text, listPosition"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
