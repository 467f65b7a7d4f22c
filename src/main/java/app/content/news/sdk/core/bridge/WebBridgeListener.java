/*
 * Hears named bridge messages as they are called and as their results return.
 */
package app.content.news.sdk.core.bridge;

public interface WebBridgeListener {
    void onCall(String name, JsMessage message);

    void onResult(String name, JsMessage message);
}
