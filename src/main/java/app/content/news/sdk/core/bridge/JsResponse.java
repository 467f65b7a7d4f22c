/*
 * Builds an answer to a page's script call: put collects fields in a data object, and send wraps
 * them with the callback id and passes them to the bridge.
 */
package app.content.news.sdk.core.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/** An answer to a page's script call. */
public class JsResponse {
    private final JSONObject data = new JSONObject();
    private String callbackId;

    public static JsResponse create() {
        return new JsResponse();
    }

    public JsResponse setCallbackId(String callbackId) {
        this.callbackId = callbackId;
        return this;
    }

    public JsResponse put(String key, Object value) {
        try {
            // A value that JSONObject rejects, such as a non-finite number, is dropped silently so
            // the chain continues.
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public void send(WebBridge bridge) {
        if (bridge == null) {
            return;
        }
        JSONObject o = new JSONObject();
        try {
            // The page matches the answer by __callback_id; a null id removes the key, so it is
            // absent.
            o.put("__callback_id", callbackId);
            o.put("__params", data);
        } catch (JSONException ignored) {
        }
        bridge.send(o);
    }
}
