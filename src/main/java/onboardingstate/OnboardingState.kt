package onboardingstate

import onboardingflow.OnboardingScreen

/** The onboarding's screen and the habit chosen on it so far. */
data class OnboardingState(
    private val screen: OnboardingScreen = OnboardingScreen.entries.first(),
    private val habitSelection: HabitSelection = HabitSelection(),
) {
    fun screen(): OnboardingScreen = screen
    fun habitSelection(): HabitSelection = habitSelection
}
