/*
 * Returns the ttdp_web folder under the app's cache directory, creating it if missing.
 */
package app.content.news.sdk.core.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    public static File getWebCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "ttdp_web");
        dir.mkdirs();
        return dir;
    }
}
