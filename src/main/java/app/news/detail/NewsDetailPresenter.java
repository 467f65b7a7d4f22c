/*
 * Presenter for the detail page. load fetches the related articles of params.newsItem and makes a
 * SearchWordItem from each one's title and group id. start then pushes both lists to the attached
 * view. setParams must come before load, and load before start, for anything to be delivered.
 */
package app.news.detail;

import com.bytedance.sdk.dp.core.bunews.DPNewsWidget;
import com.bytedance.sdk.dp.core.bunews.NewsItem;

import java.util.ArrayList;
import java.util.List;

import app.content.news.sdk.core.ad.AdParams;
import app.content.news.sdk.core.page.BasePresenter;

/** Loads the article's related list and search words; start() hands them to the page. */
public class NewsDetailPresenter extends BasePresenter {
    private NewsDetailParams params;
    private AdParams adParams;
    private List<NewsItem> related;
    private List<SearchWordItem> words;

    public void setParams(NewsDetailParams params) {
        this.params = params;
    }

    public void setAdParams(AdParams adParams) {
        this.adParams = adParams;
    }

    public void load() {
        // params is dereferenced here, so load needs setParams to have been called first.
        related = DPNewsWidget.related(params.newsItem);
        words = new ArrayList<>();
        for (NewsItem item : related) {
            words.add(new SearchWordItem(item.getTitle(), String.valueOf(item.getGroupId())));
        }
    }

    public void start() {
        // view comes from BasePresenter. A view that is not a NewsDetailView, or a start before
        // load, delivers nothing.
        if (view instanceof NewsDetailView && related != null) {
            ((NewsDetailView) view).onRelatedDataLoaded(related);
            ((NewsDetailView) view).onSearchWordsLoaded(words);
        }
    }
}
