/*
 * create returns a fresh builder and ignores its context; the setters choose zoom and debugging.
 * apply writes those choices and always turns on JavaScript and DOM storage.
 */
package app.content.news.sdk.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The settings every news WebView starts with. */
public class WebViewInit {
    private boolean zoom;
    private boolean debug;

    public static WebViewInit create(Context context) {
        return new WebViewInit();
    }

    public WebViewInit setZoomEnabled(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public WebViewInit setDebugEnabled(boolean debug) {
        this.debug = debug;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // Zoom support and the built-in zoom controls follow one flag together.
        s.setSupportZoom(zoom);
        s.setBuiltInZoomControls(zoom);
        // Debugging is a static switch shared by every WebView in the process, so the last apply
        // wins.
        WebView.setWebContentsDebuggingEnabled(debug);
    }
}
