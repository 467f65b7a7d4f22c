/*
 * create starts an event with category_name and source_page and then copies in every extra entry.
 * All typed put methods funnel into putValue, which stores into one JSONObject and returns the
 * logger for chaining. send prints the event name and that JSON under the DPNewsLog tag.
 */
package app.content.news.sdk.core.log;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One analytics event of the news pages, written to the log when sent. */
public class EventLogger {
    private final String event;
    private final JSONObject params = new JSONObject();

    private EventLogger(String event) {
        this.event = event;
    }

    public static EventLogger create(String category, String event, String sourcePage, Map<String, Object> extra) {
        EventLogger logger = new EventLogger(event);
        logger.putValue("category_name", category);
        logger.putValue("source_page", sourcePage);
        // Extras are put after the two fixed keys, so an extra named category_name or source_page
        // replaces them.
        if (extra != null) {
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                logger.putValue(e.getKey(), e.getValue());
            }
        }
        return logger;
    }

    public EventLogger putValue(String key, Object value) {
        try {
            // Android's JSONObject.put removes the key when value is null. It throws on a null key
            // or a non-finite double, and such an entry is dropped silently.
            params.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public EventLogger putLong(String key, long value) {
        return putValue(key, value);
    }

    public EventLogger putInt(String key, int value) {
        return putValue(key, value);
    }

    public EventLogger putString(String key, String value) {
        return putValue(key, value);
    }

    public void send() {
        Log.i("DPNewsLog", event + " " + params);
    }
}
