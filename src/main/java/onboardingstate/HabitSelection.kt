package onboardingstate

import com.norvelio.quitzilla.core.App
import model.Goal
import model.GoalTemplate
import model.Habit
import model.HabitIcon

/**
 * The habit being chosen, shared by the onboarding and the habit creation: where the user is in
 * the habit and goal questions, and what has been picked or typed so far.
 */
data class HabitSelection(
    val step: OnboardingStep = OnboardingStep.PICKER,
    val goal: OnboardingGoal = OnboardingGoal.MAIN,
    /** The catalogue entry picked (data.AddictionData), or null for a habit of the user's own. */
    val habitType: Int? = null,
    val name: String = "",
    val dailySpending: String = "",
    val goalTemplate: GoalTemplate? = null,
) {
    fun step(): OnboardingStep = step
    fun goal(): OnboardingGoal = goal

    /**
     * Saves the habit, quit from now, with the preset goals that every habit starts with; the
     * chosen one is its current goal. Returns the habit's id.
     */
    suspend fun save(): Long {
        val repository = App.repository
        val habitId = repository.saveHabit(
            Habit(
                name = name.trim(),
                icon = habitType?.let { HabitIcon.fromCode(it) } ?: HabitIcon.GENERIC,
                quitDate = System.currentTimeMillis(),
                dailyMoneySpending = dailySpending.replace(',', '.').toDoubleOrNull() ?: 0.0,
                listPosition = repository.getHabits().size,
            )
        )
        repository.saveGoals(GoalTemplate.presets.map {
            Goal(habitId = habitId, name = it.localizedName(), durationMs = it.durationMs,
                hexColor = it.hexColor, isForceCurrent = it == goalTemplate)
        })
        return habitId
    }
}
