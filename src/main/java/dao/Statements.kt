package dao

import androidx.room.RoomDatabase
import androidx.room.util.getLastInsertedRowId
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

// What the DAO implementations share, as Room's generated code would inline it: binding values as
// parameters, reading rows, and writing rows in one transaction.

/** Binds each value to its 1-based parameter: null, Long, Int, Boolean (0/1), Double or String. */
internal fun SQLiteStatement.bindAll(values: Array<out Any?>) {
    values.forEachIndexed { i, value ->
        when (value) {
            null -> bindNull(i + 1)
            is Long -> bindLong(i + 1, value)
            is Int -> bindLong(i + 1, value.toLong())
            is Boolean -> bindLong(i + 1, if (value) 1L else 0L)
            is Double -> bindDouble(i + 1, value)
            is String -> bindText(i + 1, value)
            else -> throw IllegalArgumentException("Cannot bind $value")
        }
    }
}

internal fun SQLiteStatement.getLongOrNull(index: Int): Long? = if (isNull(index)) null else getLong(index)

/** Runs a query with its arguments and maps each row. */
internal suspend fun <T> RoomDatabase.read(sql: String, vararg args: Any?, row: (SQLiteStatement) -> T): List<T> =
    performSuspending(this, true, false) { connection ->
        connection.prepare(sql).use { statement ->
            statement.bindAll(args)
            buildList { while (statement.step()) add(row(statement)) }
        }
    }

/** Runs one statement once per value list, all in one transaction; gives the last inserted row id. */
internal suspend fun RoomDatabase.write(sql: String, rows: List<Array<out Any?>>): Long =
    performSuspending(this, false, true) { connection ->
        connection.prepare(sql).use { statement ->
            rows.forEach { values ->
                statement.reset()
                statement.clearBindings()
                statement.bindAll(values)
                statement.step()
            }
        }
        getLastInsertedRowId(connection)
    }
