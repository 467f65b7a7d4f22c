/*
 * Passes each WebView loading progress value, from 0 to 100, on to a WebLoadListener.
 */
package app.content.news.sdk.core.webclient;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class NewsWebChromeClient extends WebChromeClient {
    private final WebLoadListener listener;

    public NewsWebChromeClient(WebLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // listener must be non-null; it is used without a check.
        listener.onProgressChanged(newProgress);
    }
}
