package events;

/** Posted on the EventBus when the usage events of an addiction have changed. */
public class UpdateStatisticEvent {
}
