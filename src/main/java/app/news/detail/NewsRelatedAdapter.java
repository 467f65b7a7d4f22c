/*
 * Only a holder for Listener, through which the related-news list reads ad params, detail params
 * and group ids from its page, and reports closing and item clicks.
 */
package app.news.detail;

import android.view.View;

import app.content.news.sdk.core.ad.AdParams;

/** The related-news list's callbacks to its page. */
public final class NewsRelatedAdapter {
    public interface Listener {
        AdParams getAdParams();

        NewsDetailParams getDetailParams();

        long getGroupId();

        long getNewsGroupId();

        void onClose();

        void onItemClick(View view, int position);
    }
}
