package app.content.news.sdk.core.event;

import app.content.news.sdk.core.bus.Event;

/** An article counts as read. */
public class ReadEvent extends Event {
}
