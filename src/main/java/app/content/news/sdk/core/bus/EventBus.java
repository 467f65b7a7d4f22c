/*
 * A process-wide listener list: post hands each event to every registered listener in registration
 * order, and register adds a listener at most once.
 */
package app.content.news.sdk.core.bus;

import java.util.ArrayList;
import java.util.List;

/** The news pages' own event bus; listeners may unregister while an event is delivered. */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final List<EventListener> listeners = new ArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void post(Event event) {
        // Delivery runs over a copy, so a listener that unregisters during onEvent never changes
        // the list being looped over. A listener removed mid-delivery still gets this event if it
        // comes later in the copy.
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onEvent(event);
        }
    }
}
