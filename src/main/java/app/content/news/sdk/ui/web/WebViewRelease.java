/*
 * Two teardown steps for a WebView: detach removes it from its parent, and destroy stops loading
 * and destroys it.
 */
package app.content.news.sdk.ui.web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewRelease {
    public static void detach(Context context, WebView webView) {
        // context is not used, and a view with no parent is left alone.
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    public static void destroy(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}
