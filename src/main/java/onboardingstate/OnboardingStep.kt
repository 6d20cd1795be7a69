package onboardingstate

/** The habit question's inner steps: the short picker, the full catalogue, the creation form. */
enum class OnboardingStep { PICKER, ALL, CREATE }
