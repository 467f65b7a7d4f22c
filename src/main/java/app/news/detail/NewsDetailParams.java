/*
 * A mutable holder of the detail page's inputs, filled by assigning its public fields directly.
 * The getters derive display and logging values from newsItem and widgetParams, with defaults when
 * those are null.
 */
package app.news.detail;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.core.bunews.NewsItem;

/** What the news-detail page shows: the article, its feed and the feed's settings. */
public class NewsDetailParams {
    public String category;
    public NewsItem newsItem;
    public boolean hasFromGid;
    public long fromGid;
    public long fallbackGroupId;
    public DPWidgetNewsParams widgetParams;

    public IDPNewsListener getListener() {
        // Returns null when no widget params were set.
        return widgetParams == null ? null : widgetParams.mListener;
    }

    public String getContentUrl() {
        return newsItem == null ? null : newsItem.getArticleUrl();
    }

    public String getCommentUrl() {
        return newsItem == null ? null : newsItem.getCommentUrl();
    }

    /**
     * A null item gives an empty title. getSourceText also returns empty when the item has no
     * author.
     */
    public String getTitleText() {
        return newsItem == null ? "" : newsItem.getTitle();
    }

    public String getSourceText() {
        return newsItem == null || newsItem.getAuthor() == null ? "" : newsItem.getAuthor().getName();
    }

    public String getSourcePage() {
        return "news_detail";
    }

    /**
     * Only a non-null widgetParams with mIsOutside set gives "outside".
     */
    public String getOrigin() {
        return widgetParams != null && widgetParams.mIsOutside ? "outside" : "inside";
    }

    public String getFeedId() {
        return category;
    }
}
