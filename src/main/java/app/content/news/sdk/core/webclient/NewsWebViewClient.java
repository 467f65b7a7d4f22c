/*
 * Relays page-finished and load-error callbacks from a WebView to a WebLoadListener, after the
 * default handling.
 */
package app.content.news.sdk.core.webclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NewsWebViewClient extends WebViewClient {
    private final WebLoadListener listener;

    public NewsWebViewClient(WebLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        listener.onError(failingUrl, errorCode, description);
    }
}
