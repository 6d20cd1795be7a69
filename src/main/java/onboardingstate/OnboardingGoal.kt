package onboardingstate

/** The goal question's inner steps: the main goals, then all of them. */
enum class OnboardingGoal { MAIN, ALL_GOALS }
