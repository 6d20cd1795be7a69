package model

/** A goal of a habit: one row of Goals. A personal goal is the user's own, the others are presets. */
data class Goal(
    val id: Long = 0,
    val habitId: Long,
    val name: String,
    val durationMs: Long,
    val hexColor: String,
    val isPersonal: Boolean = false,
    val isForceCurrent: Boolean = false
)
