/*
 * newEvent starts an Event with a source page and origin, and the setters fill in the rest. track
 * then logs it through EventLogger as exposure, with category, group id, origin and duration. The
 * snapshot and background colour are stored on the Event, but track does not read them.
 */
package app.content.news.sdk.ui.web;

import android.graphics.Bitmap;

import com.bytedance.sdk.dp.core.bunews.NewsItem;

import app.content.news.sdk.core.log.EventLogger;

/** Reports that an article was seen, and for how long. */
public final class ExposureTracker {
    private static final ExposureTracker INSTANCE = new ExposureTracker();

    public static ExposureTracker getInstance() {
        return INSTANCE;
    }

    public static Event newEvent(String sourcePage, String origin) {
        Event e = new Event();
        e.sourcePage = sourcePage;
        e.origin = origin;
        return e;
    }

    public void track(Event e) {
        // A missing news item is logged as group id -1, and duration is 0 when never set.
        EventLogger.create(e.category, "exposure", e.sourcePage, null)
                .putLong("group_id", e.newsItem == null ? -1 : e.newsItem.getGroupId())
                .putString("origin", e.origin)
                .putLong("duration", e.duration)
                .send();
    }

    /**
     * The fields are package-private, so only this package reads them; other code fills them
     * through the chained setters.
     */
    public static class Event {
        String sourcePage;
        String origin;
        Bitmap snapshot;
        int bgColor;
        NewsItem newsItem;
        String category;
        long duration;

        public Event setSnapshot(Bitmap snapshot) {
            this.snapshot = snapshot;
            return this;
        }

        public Event setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Event setNewsItem(NewsItem newsItem) {
            this.newsItem = newsItem;
            return this;
        }

        public Event setCategory(String category) {
            this.category = category;
            return this;
        }

        public Event setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }
}
