/*
 * Collects what a comment page needs: the activity reference, article, category, url and reply
 * count, plus an optional source page, reply flag and listener. show then adds a CommentFragment
 * built from it. The fragment reads the builder's fields directly, so the setters must run before
 * show. The listener hears onOpen from show and onClose from CommentFragment.close.
 */
package app.content.news.sdk.core.comment;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.bytedance.sdk.dp.core.bunews.NewsItem;

import java.lang.ref.WeakReference;

import app.content.news.sdk.core.page.PageItem;

/** Opens a comment page over a news page. */
public class CommentBuilder {
    public interface Listener {
        void onOpen(PageItem fragment);

        void onClose(PageItem fragment);
    }

    final WeakReference<Activity> activityRef;
    final NewsItem newsItem;
    final String category;
    final String url;
    final int replyCount;
    String sourcePage;
    boolean replyShow;
    Listener listener;

    CommentBuilder(WeakReference<Activity> activityRef, NewsItem newsItem, String category, String url, int replyCount) {
        this.activityRef = activityRef;
        this.newsItem = newsItem;
        this.category = category;
        this.url = url;
        this.replyCount = replyCount;
    }

    public CommentBuilder setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
        return this;
    }

    public CommentBuilder setReplyShow(boolean replyShow) {
        this.replyShow = replyShow;
        return this;
    }

    public CommentBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The page goes into containerId of the support manager (the platform one is not used). */
    public CommentFragment show(FragmentManager manager, android.app.FragmentManager platformManager, int containerId) {
        // Without a manager nothing is shown, the caller gets null and onOpen is not called.
        if (manager == null) {
            return null;
        }
        CommentFragment fragment = new CommentFragment(this);
        // The commit is asynchronous, so onOpen below runs before the fragment's view exists.
        // Allowing state loss lets the add go through even after the activity saved its state, but
        // the page is then not restored.
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        if (listener != null) {
            listener.onOpen(fragment);
        }
        return fragment;
    }
}
