package entity

/** An affirmation of a habit: one row of Affirmations. */
data class Affirmation(
    val id: Long = 0,
    val habitId: Long,
    val text: String,
    val listPosition: Int = 0
)
