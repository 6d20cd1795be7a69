package app.events;

/** Posted on the EventBus when the money saved of an addiction has changed (a usage event was saved or removed). */
public class TimerUpdateEvent {
}
