/*
 * Sends the detail page's analytics events through EventLogger. Each log method builds its event
 * with event(), which adds the group id, category and enter-from value. The method then adds its
 * own field and sends the event. It returns whether an event was sent.
 */
package app.news.detail;

import com.bytedance.sdk.dp.core.bunews.NewsItem;

import app.content.news.sdk.core.log.EventLogger;

/** The detail page's reading log: enter, read percent and stay time of one article. */
public class NewsDetailLogger {
    private final String category;
    private final NewsItem item;
    private final String sourcePage;
    private final long groupId;

    /**
     * Only category, item, sourcePage and groupId are kept. A null category or null item throws
     * IllegalArgumentException.
     */
    public NewsDetailLogger(String category, NewsItem item, boolean hasFromGid, long fromGid, String feedId,
                            String sourcePage, long groupId, String origin) {
        if (category == null || item == null) {
            throw new IllegalArgumentException("category or feed");
        }
        this.category = category;
        this.item = item;
        this.sourcePage = sourcePage;
        this.groupId = groupId;
    }

    /**
     * The category "__all__" gives click_headline, and any other category gives click_category.
     */
    public String getEnterFrom() {
        return "__all__".equals(category) ? "click_headline" : "click_category";
    }

    private EventLogger event(String name) {
        return EventLogger.create(category, name, sourcePage, null)
                .putLong("group_id", groupId)
                .putString("category_name", category)
                .putString("enter_from", getEnterFrom());
    }

    public boolean logEnter() {
        event("go_detail").send();
        return true;
    }

    /** Nothing read, nothing logged. */
    public boolean logReadPercent(int percent) {
        if (percent <= 0) {
            return false;
        }
        event("read_pct").putInt("percent", percent).send();
        return true;
    }

    public boolean logStayTime(long ms) {
        // A zero or negative duration sends no stay_page event and returns false.
        if (ms <= 0) {
            return false;
        }
        event("stay_page").putLong("stay_time", ms).send();
        return true;
    }

    public boolean canNotifyFavor() {
        return true;
    }

    public boolean canNotifyLike() {
        return true;
    }
}
