package app.events;

/** Posted on the EventBus when a reward has been bought with the saved money. */
public class PurchaseEvent {
}
