/*
 * Bus event with an article's group id and whether it is now favored; chain the setters, then send
 * posts it.
 */
package app.content.news.sdk.core.event;

import app.content.news.sdk.core.bus.Event;

public class FavorEvent extends Event {
    public long groupId;
    public boolean favor;

    public FavorEvent setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public FavorEvent setFavor(boolean favor) {
        this.favor = favor;
        return this;
    }
}
