/*
 * Writes an error-level message to the Android log under tag.
 */
package app.content.news.sdk.core.utils;

import android.util.Log;

public final class LogUtils {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
