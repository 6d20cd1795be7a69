package habit

import onboardingstate.HabitSelection

/** The question shown and the habit chosen so far. */
data class HabitCreationUiState(
    val screen: HabitCreationScreen = HabitCreationScreen.entries.first(),
    val progress: HabitSelection = HabitSelection(),
)
