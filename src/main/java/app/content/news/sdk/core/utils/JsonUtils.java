/*
 * Every getter treats a null object as absent and answers null, 0 or the given default; put
 * swallows JSONException.
 */
package app.content.news.sdk.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON reads that answer a default instead of throwing. */
public final class JsonUtils {
    public static JSONObject newObject() {
        return new JSONObject();
    }

    public static String getString(JSONObject o, String key) {
        // A null fallback makes a missing key yield null rather than an empty string.
        return o == null ? null : o.optString(key, null);
    }

    public static JSONObject getJsonObject(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    public static int getInt(JSONObject o, String key) {
        // A missing key or a non-numeric value reads as 0, the same as a stored 0.
        return getIntOrDefault(o, key, 0);
    }

    public static int getIntOrDefault(JSONObject o, String key, int def) {
        return o == null ? def : o.optInt(key, def);
    }

    public static Object getValue(JSONObject o, String key) {
        return o == null ? null : o.opt(key);
    }

    /**
     * o must be non-null here; only the getters accept null.
     */
    public static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
