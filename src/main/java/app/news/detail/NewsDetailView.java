/*
 * The callbacks through which the detail presenter hands its loaded lists to the page.
 */
package app.news.detail;

import java.util.List;

public interface NewsDetailView {
    void onRelatedDataLoaded(List list);

    void onSearchWordsLoaded(List list);
}
