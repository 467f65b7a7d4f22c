package app.content.news.sdk.core.bridge;

import android.text.TextUtils;

import org.json.JSONObject;

/** A call from a news page's script: the function, its params and the id to answer under. */
public class JsMessage {
    public String func;
    public JSONObject params;
    public String callbackId;

    public boolean hasCallback() {
        return !TextUtils.isEmpty(callbackId);
    }
}
