package app.content.news.sdk.core.callback;

import com.bytedance.sdk.dp.core.bunews.NewsItem;

/** The article a like or favor was made on, handed to the host's listener. */
public class ActionData {
    public final NewsItem newsItem;
    public final String category;

    public ActionData(NewsItem newsItem, String category) {
        this.newsItem = newsItem;
        this.category = category;
    }
}
