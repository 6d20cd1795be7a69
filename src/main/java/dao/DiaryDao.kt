/*
 * Stores diary entries, the events of a habit, in the UsageEvents table. toEntry and values both
 * follow the column order in INTO and SELECT. isReset is written as 0 or 1 by bindAll and read
 * back as any nonzero value, and comment may be NULL. getLatestResetTimestamp gives the newest
 * reset time.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import model.DiaryEntry
import kotlin.reflect.KClass

/** The UsageEvents table: a habit's diary entries. */
interface DiaryDao {
    suspend fun getByHabit(habitId: Long): List<DiaryEntry>
    /** The time of the habit's latest reset entry, or null when it has none. */
    suspend fun getLatestResetTimestamp(habitId: Long): Long?
    /** Inserts an entry with id 0 under a new id, or replaces the row of its id; gives the row id. */
    suspend fun save(entry: DiaryEntry): Long
    suspend fun insertAll(entries: List<DiaryEntry>)
    suspend fun deleteAll()
    suspend fun delete(id: Long)
}

class DiaryDaoImpl(private val __db: AppDatabase) : DiaryDao {

    /**
     * Entries come oldest first; entries with the same timestamp are ordered by id.
     */
    override suspend fun getByHabit(habitId: Long): List<DiaryEntry> = __db.read(
        "SELECT _id, timestamp, addictionId, moneySpent, timeSpent, isReset, comment FROM UsageEvents " +
                "WHERE addictionId = ? ORDER BY timestamp, _id", habitId, row = ::toEntry
    )

    /**
     * MAX over no matching rows still gives one row holding NULL, so getLongOrNull turns it into
     * null and firstOrNull always has that row.
     */
    override suspend fun getLatestResetTimestamp(habitId: Long): Long? = __db.read(
        "SELECT MAX(timestamp) FROM UsageEvents WHERE addictionId = ? AND isReset = 1", habitId
    ) { it.getLongOrNull(0) }.firstOrNull()

    /**
     * INSERT OR REPLACE means an entry whose id already exists overwrites that row.
     */
    override suspend fun save(entry: DiaryEntry): Long = __db.write("INSERT OR REPLACE $INTO", listOf(values(entry)))

    override suspend fun insertAll(entries: List<DiaryEntry>) {
        __db.write("INSERT $INTO", entries.map(::values))
    }

    override suspend fun deleteAll() {
        __db.write("DELETE FROM UsageEvents", listOf(emptyArray()))
    }

    override suspend fun delete(id: Long) {
        __db.write("DELETE FROM UsageEvents WHERE _id = ?", listOf(arrayOf(id)))
    }

    private fun toEntry(row: SQLiteStatement) = DiaryEntry(
        id = row.getLong(0),
        timestamp = row.getLong(1),
        habitId = row.getLong(2),
        moneySpent = row.getDouble(3),
        timeSpent = row.getLong(4),
        isReset = row.getLong(5) != 0L,
        comment = if (row.isNull(6)) null else row.getText(6)
    )

    private fun values(entry: DiaryEntry): Array<Any?> = with(entry) {
        arrayOf(id, timestamp, habitId, moneySpent, timeSpent, isReset, comment)
    }

    companion object {
        /**
         * nullif maps id 0 to NULL for a fresh row id.
         */
        private const val INTO = "INTO UsageEvents (_id, timestamp, addictionId, moneySpent, timeSpent, isReset, comment) " +
                "VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?)"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
