/*
 * Puts plain text on the system clipboard, using the host Application as context unless one is
 * passed.
 */
package app.content.news.sdk.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obbevel.mygold.Application;

public final class ClipboardUtils {
    public static void copy(String text) {
        copy(Application.get(), text);
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, the copy is skipped without any notice.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
