/*
 * Base type that EventBus.post calls with each posted event.
 */
package app.content.news.sdk.core.bus;

public abstract class EventListener {
    public abstract void onEvent(Event event);
}
