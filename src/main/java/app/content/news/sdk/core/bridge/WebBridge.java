/*
 * Registers itself on a WebView under the script name DPBridge. Page calls arrive off the main
 * thread, are parsed into JsMessage and handed to the listener on the main thread. JsResponse
 * answers through send, which evaluates a script passing the JSON to the page's _handle. release
 * unregisters the interface and drops the view and listener, after which calls and sends go
 * nowhere.
 */
package app.content.news.sdk.core.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The script bridge of a news page: the page calls window.DPBridge.call(json) with func, params
 * and __callback_id; answers go back through window.DPBridge._handle.
 */
public class WebBridge {
    private static final String NAME = "DPBridge";
    private WebView webView;
    private WebBridgeListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private WebBridge(WebView webView) {
        this.webView = webView;
    }

    public static WebBridge create(WebView webView) {
        WebBridge bridge = new WebBridge(webView);
        webView.addJavascriptInterface(bridge, NAME);
        return bridge;
    }

    public WebBridge setListener(WebBridgeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs on a WebView background thread, hence the post; malformed JSON or any other parse error
     * is ignored, and the call gets no answer.
     */
    @JavascriptInterface
    public void call(String json) {
        try {
            JSONObject o = new JSONObject(json);
            JsMessage message = new JsMessage();
            message.func = o.optString("func");
            message.params = o.optJSONObject("params");
            // The null fallback leaves callbackId null when the key is missing, so hasCallback is
            // false.
            message.callbackId = o.optString("__callback_id", null);
            main.post(() -> {
                // The listener is read when the post runs, so a call that arrives after release is
                // dropped.
                if (listener != null) {
                    listener.onCall(message.func, message);
                }
            });
        } catch (Exception ignored) {
        }
    }

    void send(JSONObject response) {
        if (webView != null) {
            // The window check keeps the script from failing when the page has no DPBridge; the
            // JSON text is inlined as a script literal.
            webView.evaluateJavascript("window." + NAME + " && " + NAME + "._handle(" + response + ")", null);
        }
    }

    public void release() {
        if (webView != null) {
            webView.removeJavascriptInterface(NAME);
        }
        webView = null;
        listener = null;
    }
}
