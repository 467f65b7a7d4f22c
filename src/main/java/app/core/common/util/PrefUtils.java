/*
 * Each call opens the app_prefs file in private mode. put writes with apply, and get returns
 * defaultValue when the key is absent.
 */
package app.core.common.util;

import android.content.Context;

/**
 * String values in the app's private preferences.
 */
public final class PrefUtils {
    private static final String NAME = "app_prefs";

    public static void put(Context context, String key, String value) {
        // apply returns before the write reaches disk, but a get right after already sees the new
        // value in memory.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
