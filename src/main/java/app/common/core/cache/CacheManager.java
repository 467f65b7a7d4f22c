/*
 * Creates one process-wide instance, lazily, bound to the application context and the video cache
 * directory from VideoCache, and deletes files in that directory on request.
 */
package app.common.core.cache;

import android.content.Context;

import com.app.core.cache.VideoCache;

import java.io.File;

/**
 * Clears the on-disk video cache.
 */
public final class CacheManager {
    private static CacheManager instance;
    private final File videoDir;

    private CacheManager(Context context) {
        videoDir = VideoCache.dir(context);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the application context
     * keeps the singleton from holding an activity.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Deletes the finished downloads; ones still being written are left alone. */
    public void clear() {
        File[] files = videoDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then there is
        // nothing to clear.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().endsWith(".tmp")) {
                file.delete();
            }
        }
    }
}
