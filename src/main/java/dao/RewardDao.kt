/*
 * Stores a habit's rewards in the Rewards table, sorted by list position. The price lives in the
 * tv_position column and the name in tv_text. The booleans are bound as 0 or 1, and purchaseDate
 * may be NULL.
 */
package dao

import androidx.sqlite.SQLiteStatement
import com.norvelio.quitzilla.database.AppDatabase
import entity.Reward
import kotlin.reflect.KClass

/** The Rewards table: the rewards that a habit's savings buy. */
interface RewardDao {
    suspend fun getByHabit(habitId: Long): List<Reward>
    suspend fun insertAll(items: List<Reward>)
    suspend fun deleteAll()
}

class RewardDaoImpl(private val __db: AppDatabase) : RewardDao {

    override suspend fun getByHabit(habitId: Long): List<Reward> =
        __db.read("SELECT $COLUMNS FROM Rewards WHERE addictionId = ? ORDER BY listPosition, _id", habitId, row = ::toReward)

    override suspend fun insertAll(items: List<Reward>) {
        __db.write("INSERT INTO Rewards ($COLUMNS) VALUES (nullif(?, 0), ?, ?, ?, ?, ?, ?, ?)", items.map(::values))
    }

    override suspend fun deleteAll() {
        __db.write("DELETE FROM Rewards", listOf(emptyArray()))
    }

    private fun toReward(row: SQLiteStatement) = Reward(
        id = row.getLong(0),
        name = row.getText(1),
        price = row.getDouble(2),
        habitId = row.getLong(3),
        isPurchased = row.getLong(4) != 0L,
        isDeleted = row.getLong(5) != 0L,
        listPosition = row.getInt(6),
        purchaseDate = row.getLongOrNull(7)
    )

    private fun values(reward: Reward): Array<Any?> = with(reward) {
        // Same order as COLUMNS; a null purchaseDate binds NULL.
        arrayOf(id, name, price, habitId, isPurchased, isDeleted, listPosition, purchaseDate)
    }

    companion object {
        /**
         * Index 2, tv_position, holds the price as a double.
         */
        private const val COLUMNS = "_id, tv_text, tv_position, addictionId, isPurchased, isDeleted, listPosition, purchaseDate"

        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
