package habit

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import onboardingstate.HabitSelection
import onboardingstate.OnboardingGoal
import onboardingstate.OnboardingStep

/** Drives the habit creation: its question, the habit chosen on the way and the save. */
class HabitCreationViewModel : ViewModel() {

    private val _state = MutableStateFlow(HabitCreationUiState())
    val state: StateFlow<HabitCreationUiState> = _state.asStateFlow()

    /** The share of the questions reached, for the progress bar. */
    fun progress(): Float = (state.value.screen.ordinal + 1f) / HabitCreationScreen.entries.size

    fun setStep(step: OnboardingStep) = updateSelection { it.copy(step = step) }

    fun setGoal(goal: OnboardingGoal) = updateSelection { it.copy(goal = goal) }

    fun updateSelection(change: (HabitSelection) -> HabitSelection) =
        _state.update { it.copy(progress = change(it.progress)) }

    fun isFirst(): Boolean = state.value.screen == HabitCreationScreen.entries.first()

    fun previous() = moveBy(-1)

    fun next() = moveBy(1)

    // A new question starts at its first inner step.
    private fun moveBy(offset: Int) = _state.update {
        val screens = HabitCreationScreen.entries
        HabitCreationUiState(
            screens[(it.screen.ordinal + offset).coerceIn(0, screens.lastIndex)],
            it.progress.copy(step = OnboardingStep.PICKER, goal = OnboardingGoal.MAIN),
        )
    }

    suspend fun saveHabit() {
        state.value.progress.save()
    }
}
