package entity

/** What a habit's saved time goes into: one row of TimeInvestment. */
data class TimeInvestment(
    val id: Long = 0,
    val name: String,
    val habitId: Long,
    val sessionDuration: Long,
    val totalInvestments: Int = 0,
    val isDeleted: Boolean = false,
    val listPosition: Int = 0
)
