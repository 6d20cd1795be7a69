package entity

/** A reason to quit a habit: one row of ReasonsToQuit. */
data class Reason(
    val id: Long = 0,
    val habitId: Long,
    val text: String,
    val listPosition: Int = 0
)
