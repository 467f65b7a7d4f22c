/*
 * A replies page built in code, not from a layout resource. getLayoutId returns a white vertical
 * LinearLayout holding a tappable title with the reply count and a DPWebView below it. initViews
 * then configures that web view and loads the builder's url. The page is made through create,
 * which returns a CommentBuilder whose show constructs this fragment; close removes it and
 * notifies the builder's listener.
 */
package app.content.news.sdk.core.comment;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.core.bunews.NewsItem;
import com.bytedance.sdk.dp.core.web.DPWebView;

import java.lang.ref.WeakReference;

import app.content.news.sdk.core.page.BaseFragment;
import app.content.news.sdk.core.page.PageItem;
import app.content.news.sdk.ui.web.WebViewInit;

/** A comment's replies, opened over the article: a header with a close button and the page at url. */
public class CommentFragment extends BaseFragment implements PageItem {
    private final CommentBuilder builder;

    CommentFragment(CommentBuilder builder) {
        this.builder = builder;
    }

    public static CommentBuilder create(WeakReference<Activity> activityRef, NewsItem newsItem, String category, String url, int replyCount) {
        return new CommentBuilder(activityRef, newsItem, category, url, replyCount);
    }

    @Override
    public Object getLayoutId() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes touches, so taps don't fall through to the article underneath.
        root.setClickable(true);
        TextView title = new TextView(getContext());
        title.setText(builder.replyCount + "条回复");
        title.setPadding(32, 32, 32, 32);
        title.setOnClickListener(v -> close());
        root.addView(title);
        DPWebView web = new DPWebView(getContext(), null);
        // Height 0 with weight 1 gives the web view all the height left after the title.
        root.addView(web, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void initViews(View rootView) {
        // Child 1 is the DPWebView, added second in getLayoutId; that order must stay in step with
        // this index.
        DPWebView web = (DPWebView) ((LinearLayout) rootView).getChildAt(1);
        WebViewInit.create(getContext()).setZoomEnabled(false).setDebugEnabled(false).apply(web);
        web.loadUrl(builder.url);
    }

    public void close() {
        // Once detached there is no manager and nothing is removed, but the listener is still
        // told.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (builder.listener != null) {
            builder.listener.onClose(this);
        }
    }
}
