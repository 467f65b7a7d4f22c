/*
 * Hosts one WebViewFragment, built from the extras with reloadOnShow false. The title and progress
 * listeners are set before the fragment is committed, so they are in place when the first page
 * loads. The on-screen back button and the hardware back key both step back through the page
 * history before leaving, while close finishes at once.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.duoduo.R;

/**
 * A web page from the "url" extra under the "title" extra; the page's own title replaces it once
 * loaded. Back walks the page history first.
 */
public class WebviewActivityPlus extends BaseActivity {
    public WebViewFragment webViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_web);
        TextView title = findViewById(R.id.title);
        title.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        ProgressBar progress = findViewById(R.id.progress);

        // reloadOnShow is false, so coming back to this screen keeps the page as it was.
        webViewFragment = new WebViewFragment(getIntent().getStringExtra("url"), false);
        webViewFragment.setOnTitleListener(x -> {
            if (!Strings.isNullOrEmpty(x)) {
                title.setText(x);
            }
        });
        webViewFragment.setOnProgressListener(x -> {
            progress.setProgress(x);
            // At 100 the load is complete and the bar hides; any lower value shows it again.
            progress.setVisibility(x >= 100 ? View.GONE : View.VISIBLE);
        });
        // commitNow creates the fragment's view before onCreate returns, so canGoBack() already
        // works in the handlers below.
        getSupportFragmentManager().beginTransaction().add(R.id.web_container, webViewFragment).commitNow();

        findViewById(R.id.img_close).setOnClickListener(v -> finish());
        findViewById(R.id.back_btn).setOnClickListener(v -> {
            if (webViewFragment.canGoBack()) {
                webViewFragment.goBack();
            } else {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When no history is left, the key falls through to the default behaviour and closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewFragment.canGoBack()) {
            webViewFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
