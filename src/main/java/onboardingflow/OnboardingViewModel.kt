package onboardingflow

import android.app.Application
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import onboardingstate.HabitSelection
import onboardingstate.OnboardingGoal
import onboardingstate.OnboardingState
import onboardingstate.OnboardingStep

/**
 * Drives the onboarding: its screen, the habit and goal chosen on the way, and the save of that
 * habit before the paywall.
 */
class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    // An earlier run that did not finish makes this one a revisit; the launcher shows the
    // onboarding again until one run returns RESULT_OK.
    private val revisit = PreferenceManager.getDefaultSharedPreferences(application).run {
        getBoolean(KEY_VISITED, false).also { edit { putBoolean(KEY_VISITED, true) } }
    }

    private val _state = MutableStateFlow(OnboardingState())
    val state: StateFlow<OnboardingState> = _state.asStateFlow()

    /** True on a revisit's first screen, the one place where back leaves the onboarding. */
    fun isRevisit(): Boolean = revisit && state.value.screen() == OnboardingScreen.entries.first()

    fun setStep(step: OnboardingStep) = updateSelection { it.copy(step = step) }

    fun setGoal(goal: OnboardingGoal) = updateSelection { it.copy(goal = goal) }

    fun updateSelection(change: (HabitSelection) -> HabitSelection) =
        _state.update { it.copy(habitSelection = change(it.habitSelection())) }

    /** Goes to the previous screen; the first screen stays. */
    fun goBack() = moveBy(-1)

    fun advance() = moveBy(1)

    // A new screen starts at its first inner step.
    private fun moveBy(offset: Int) = _state.update {
        val screens = OnboardingScreen.entries
        OnboardingState(
            screens[(it.screen().ordinal + offset).coerceIn(0, screens.lastIndex)],
            it.habitSelection().copy(step = OnboardingStep.PICKER, goal = OnboardingGoal.MAIN),
        )
    }

    /** Saves the chosen habit and its goal, so that they stand whatever the paywall brings. */
    suspend fun prepareForPaywall() {
        state.value.habitSelection().save()
    }

    private companion object {
        const val KEY_VISITED = "onboarding_visited"
    }
}
