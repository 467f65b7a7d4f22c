/*
 * Turns an integer count into a short display string for the UI.
 */
package com.app.core.format;

import java.util.Locale;

public final class CountFormatter {
    /** 9999 stays "9999", 12345 becomes "1.2万". */
    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Locale.US keeps the decimal point a dot, and %.1f rounds, so 99999 gives 9.9999 and
        // shows as "10.0万".
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }
}
