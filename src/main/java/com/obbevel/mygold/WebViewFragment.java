/*
 * Hosts one WebView per fragment view. onCreateView creates the view, init() configures it, and
 * the page is then loaded from the constructor url or, when that url is empty, from the matching
 * tabsV2 entry. The clients set up in init() keep url current on each page start and pass the
 * title and the load progress to the listeners. refresh() reloads the page, and a shown tab with
 * reloadOnShow set reloads too. onDestroyView destroys and clears the WebView, so later calls on
 * this fragment do nothing.
 */
package com.obbevel.mygold;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Refreshable;

/**
 * A web page as a fragment: a bottom tab (sns, lucky, flu, book) built with its url, or a
 * {@code <fragment>} in a layout that the activity sets up with init() and loadUrl().
 */
public class WebViewFragment extends BaseFragment implements Refreshable {

    public interface OnTitleListener {
        void onTitle(String title);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public WebView webView;
    /**
     * The last url requested or started. getUrl() falls back to it while the WebView has none.
     */
    public String url;
    // Tabs built with true load the page again each time they are shown.
    public boolean reloadOnShow = true;
    public OnTitleListener titleListener;
    public OnProgressListener progressListener;
    // Set by tabs whose url comes from their item in the config's tabsV2.
    public String tabType;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them and layouts
     * can inflate them.
     */
    public WebViewFragment() {
    }

    public WebViewFragment(String url) {
        this.url = url;
    }

    public WebViewFragment(String url, boolean reloadOnShow) {
        this.url = url;
        this.reloadOnShow = reloadOnShow;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // init() runs before any load, so the clients already catch the first page's title,
        // progress and start.
        init();
        if (Strings.isNullOrEmpty(url) && tabType != null && AppServer.getConfig(getContext()).tabsV2 != null) {
            // There is no break, so when several entries match, the last one wins.
            for (AppServerBackend.Config.ItemV2 item : AppServer.getConfig(getContext()).tabsV2) {
                if (tabType.equals(item.type)) {
                    url = item.url;
                }
            }
        }
        // An empty url leaves a blank WebView until loadUrl() is called.
        if (!Strings.isNullOrEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are both enabled, which pages built as web apps need to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                // Only web pages stay inside; other schemes (app links) are dropped.
                return !(u.startsWith("http://") || u.startsWith("https://"));
            }

            @Override
            public void onPageStarted(WebView view, String u, Bitmap favicon) {
                // Runs for each page start, redirects included, so url follows the page actually
                // shown.
                url = u;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) {
                    titleListener.onTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onProgress(newProgress);
                }
            }
        });
    }

    public void loadUrl(String u) {
        url = u;
        // Before the view exists, only url is stored; onCreateView loads it later.
        if (webView != null && !Strings.isNullOrEmpty(u)) {
            webView.loadUrl(u);
        }
    }

    public void setOnTitleListener(OnTitleListener listener) {
        titleListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public String getUrl() {
        // The WebView's live url wins over the stored one; before any load it may still be null.
        return webView != null && webView.getUrl() != null ? webView.getUrl() : url;
    }

    @Override
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs built with the default true reload each time they are shown; false keeps the page
        // as it was.
        if (!hidden && reloadOnShow) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Cleared after destroy() so the null checks in the other methods turn later calls
            // into no-ops.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
