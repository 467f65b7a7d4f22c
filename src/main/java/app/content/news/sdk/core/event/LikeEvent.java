/*
 * Bus event with an article's group id and whether it is now liked; chain the setters, then send.
 */
package app.content.news.sdk.core.event;

import app.content.news.sdk.core.bus.Event;

public class LikeEvent extends Event {
    public long groupId;
    public boolean like;

    public LikeEvent setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public LikeEvent setLike(boolean like) {
        this.like = like;
        return this;
    }
}
