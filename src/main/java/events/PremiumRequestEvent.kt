package events

/** Posted on the EventBus to ask the main screen to offer premium. */
class PremiumRequestEvent
