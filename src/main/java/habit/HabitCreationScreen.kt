package habit

/** The habit creation's questions, in order; the habit is saved on the last. */
enum class HabitCreationScreen { HABIT, GOAL }
