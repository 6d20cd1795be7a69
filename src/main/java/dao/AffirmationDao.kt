/*
 * Stores a habit's affirmations in the Affirmations table. values and toAffirmation both follow
 * COLUMNS, and text is kept in tv_text. The nullif(?, 0) placeholder turns id 0 into NULL, which
 * lets the database assign a new id.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import entity.Affirmation
import kotlin.reflect.KClass

/** The Affirmations table: a habit's affirmations. */
interface AffirmationDao {
    suspend fun getByHabit(habitId: Long): List<Affirmation>
    suspend fun insertAll(items: List<Affirmation>)
    /** Inserts each affirmation with id 0 under a new id, or replaces the row of its id. */
    suspend fun save(items: List<Affirmation>): Long
    suspend fun delete(id: Long)
    suspend fun deleteAll()
}

class AffirmationDaoImpl(private val __db: AppDatabase) : AffirmationDao {

    /**
     * Rows keep their list order, and the id settles ties.
     */
    override suspend fun getByHabit(habitId: Long): List<Affirmation> =
        __db.read("SELECT $COLUMNS FROM Affirmations WHERE addictionId = ? ORDER BY listPosition, _id", habitId, row = ::toAffirmation)

    override suspend fun insertAll(items: List<Affirmation>) {
        __db.write("INSERT INTO Affirmations ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?)", items.map(::values))
    }

    /**
     * All items are written in one transaction; the result is the row id of the last one.
     */
    override suspend fun save(items: List<Affirmation>): Long =
        __db.write("INSERT OR REPLACE INTO Affirmations ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?)", items.map(::values))

    override suspend fun delete(id: Long) {
        // Deleting an id that doesn't exist changes nothing.
        __db.write("DELETE FROM Affirmations WHERE _id = ?", listOf(arrayOf(id)))
    }

    override suspend fun deleteAll() {
        // One empty value list is needed so that write runs the DELETE once.
        __db.write("DELETE FROM Affirmations", listOf(emptyArray()))
    }

    private fun toAffirmation(row: SQLiteStatement) = Affirmation(
        id = row.getLong(0),
        habitId = row.getLong(1),
        text = row.getText(2),
        listPosition = row.getInt(3)
    )

    private fun values(affirmation: Affirmation): Array<Any?> = with(affirmation) {
        arrayOf(id, habitId, text, listPosition)
    }

    companion object {
        private const val COLUMNS = "_id, addictionId, tv_text, listPosition"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
