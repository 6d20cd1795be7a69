package core

/** What one part of the app tells the open screens, through [EventBus]. */
sealed interface AppEvent {
    /** The user's premium state changed: a purchase or a restore. */
    data object PremiumStatusChanged : AppEvent
}
