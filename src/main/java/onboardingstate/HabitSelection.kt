package onboardingstate

import app.addiction.Addiction
import app.helpers.AddictionHelper
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import entity.Affirmation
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
     * Saves the habit, quit from now, with the preset goals and the default affirmations that every
     * habit starts with; the chosen goal is its current one. The main list's store gets it too, as
     * the creation wizard saves it there. Returns the habit's id.
     */
    suspend fun save(): Long {
        val repository = App.repository
        val now = System.currentTimeMillis()
        val spending = dailySpending.replace(',', '.').toDoubleOrNull() ?: 0.0
        val habitId = repository.saveHabit(
            Habit(
                name = name.trim(),
                icon = habitType?.let { HabitIcon.fromCode(it) } ?: HabitIcon.GENERIC,
                quitDate = now,
                dailyMoneySpending = spending,
                listPosition = repository.getHabits().size,
            )
        )
        repository.saveGoals(GoalTemplate.presets.map {
            Goal(habitId = habitId, name = it.localizedName(), durationMs = it.durationMs,
                hexColor = it.hexColor, isForceCurrent = it == goalTemplate)
        })
        val context = App.instance
        repository.saveAffirmations(context.resources.getStringArray(R.array.default_affirmations)
            .mapIndexed { index, text -> Affirmation(habitId = habitId, text = text, listPosition = index) })
        // The main list's store holds a weekly amount (MIGRATION_2_3 divides it by 7).
        val addiction = Addiction().apply {
            name = this@HabitSelection.name.trim()
            habitType?.let { icon = it }
            quitDate = now
            this.dailySpending = spending * 7
        }
        AddictionHelper.awardReward(context, Addiction.AddictionTable.insertAddiction(context, addiction),
            addiction.addictionType)
        return habitId
    }
}
