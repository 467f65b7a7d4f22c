package app.content.news.sdk.core.webclient;

/** What a news page hears of its WebView's loading. */
public abstract class WebLoadListener {
    public void onProgressChanged(int progress) {
    }

    public void onError(String url, int code, String message) {
    }

    public void onPageFinished(String url) {
    }
}
