/*
 * Routes events to subscribers registered per event class, each subscriber running on the Executor
 * given when it registered. Posting starts in a buffering mode, where events go into pendingQueue
 * until drainQueue is called. drainQueue replays the buffered events in order, and later posts go
 * straight to subscriber lookup.
 */
package inject;

import events.Event;
import events.Poster;
import events.Registry;
import events.Subscriber;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Registry, Poster {

    /**
     * Keyed by event class. The inner concurrent map ties each subscriber to its executor, so
     * registering the same subscriber again for a type replaces its executor.
     */
    private final Map<Class, ConcurrentHashMap<Subscriber, Executor>> subscribers =
            new HashMap<Class, ConcurrentHashMap<Subscriber, Executor>>();


    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void register(
            Class eventType, Executor dispatcher, Subscriber o) {

        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(o);
        Preconditions.checkNotNull(dispatcher);

        // The inner map is created on the first registration for a type. The method is
        // synchronized, so two first registrations cannot each create one.
        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap<Subscriber, Executor>());
        }
        subscribers.get(eventType).put(o, dispatcher);
    }


    void drainQueue() {
        Queue<Event> events = null;
        // The queue is detached under the lock and replayed outside it. Once pendingQueue is null,
        // post stops queueing, so replayed and later events are not queued again. A second call
        // finds null and does nothing.
        synchronized (this) {
            Queue<Event> eventQueues = pendingQueue;
            if (eventQueues != null) {
                pendingQueue = null;
                events = eventQueues;
            }
        }

        if (events != null) {
            for (Event event : events) {
                post(event);
            }
        }
    }

    // Events posted before drainQueue() is called are held here.
    private Queue pendingQueue = new ArrayDeque<>();

    /**
     * Calls the subscriber on the current thread, without going through its executor.
     */
    public static void dispatchEvent(Map.Entry entry, Event event) {
        invokeSubscriber(entry, event);
    }

    /**
     * Queues the given {@code event} while the pending queue is still open; otherwise
     * hands it to every subscriber on that subscriber's {@link Executor}.
     *
     * @param event to post to all interested {@link Subscriber}s
     */
    public void post(Event event) {
        Preconditions.checkNotNull(event);

        synchronized (this) {
            if (pendingQueue != null) {
                pendingQueue.add(event);
                return;
            }
        }


        for (Map.Entry entry : getSubscribers(event)) {
            ((Executor) entry.getValue()).execute(new SubscriberRunnable(entry, event));
        }
    }

    private static void invokeSubscriber(Map.Entry o, Event event) {
        Subscriber subscriber = (Subscriber) o.getKey();
        subscriber.handleEvent(event);
    }

    private synchronized Set<Map.Entry<Subscriber, Executor>> getSubscribers(Event event) {
        return null;
    }
}
