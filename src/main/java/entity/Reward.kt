package entity

/** A reward that a habit's savings buy: one row of Rewards. */
data class Reward(
    val id: Long = 0,
    val name: String,
    val price: Double,
    val habitId: Long,
    val isPurchased: Boolean = false,
    val isDeleted: Boolean = false,
    val listPosition: Int = 0,
    val purchaseDate: Long? = null
)
