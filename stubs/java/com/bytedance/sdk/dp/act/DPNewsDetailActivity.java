// Stand-in for the DP content SDK news-detail screen: hosts the text detail page for the article
// it was opened with. The page tells it whether its own swipe-to-close may act (off while a
// comment page is open); back goes to the page first.
package com.bytedance.sdk.dp.act;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.core.bunews.DPNewsWidget;
import com.bytedance.sdk.dp.core.bunews.NewsItem;

import app.news.detail.NewsDetailParams;
import app.news.detail.NewsDetailTextFragment;

public class DPNewsDetailActivity extends AppCompatActivity {
    /** The settings of the feed that opened the screen. */
    public static DPWidgetNewsParams widgetParams;
    public boolean swipeCloseEnabled = true;
    private NewsDetailTextFragment fragment;

    public void a(boolean enabled) {
        swipeCloseEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        NewsDetailParams params = new NewsDetailParams();
        // Opened without an article (as from a push), it shows the feed's first one.
        params.newsItem = (NewsItem) getIntent().getSerializableExtra("news_item");
        if (params.newsItem == null) {
            params.newsItem = DPNewsWidget.NEWS.get(0);
        }
        params.category = params.newsItem.getCategory();
        params.widgetParams = widgetParams;
        fragment = new NewsDetailTextFragment(params);
        getSupportFragmentManager().beginTransaction().replace(root.getId(), fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || fragment.canBackPress()) {
            super.onBackPressed();
        }
    }
}
