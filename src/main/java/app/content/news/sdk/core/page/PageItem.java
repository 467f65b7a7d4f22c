package app.content.news.sdk.core.page;

/** A page the news screens open over one another. */
public interface PageItem {
}
