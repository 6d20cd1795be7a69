package onboardingflow

/** The onboarding's screens, in order. */
enum class OnboardingScreen { HABIT, GOAL, NOTIFICATION, PAYWALL_INTRO }
