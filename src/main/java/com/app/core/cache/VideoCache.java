/*
 * A process-wide cache that downloads video URLs into files under the app's cache directory, so
 * players can read a local copy. startCaching downloads on a background thread into a temporary
 * file and renames it into place only when the whole file arrived. getProxyUrl returns a file URI
 * only for such a finished file. The loading set, guarded by the instance lock, stops two
 * downloads of the same URL from running at once.
 */
package com.app.core.cache;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads videos into the cache dir so that a replay reads the local copy.
 */
public final class VideoCache {
    private static VideoCache instance;
    private final File dir;
    private final Set<String> loading = new HashSet<>();

    private VideoCache(Context context) {
        dir = dir(context);
    }

    public static synchronized VideoCache get(Context context) {
        if (instance == null) {
            // The application context is used, so the singleton does not hold on to an activity.
            instance = new VideoCache(context.getApplicationContext());
        }
        return instance;
    }

    public static File dir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    private File fileOf(String url) {
        // The name depends only on url, so startCaching and getProxyUrl look at the same file.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    /** Starts downloading url in the background; maxBytes 0 means the whole file. */
    public synchronized void startCaching(String url, int maxBytes) {
        // Skips null and non-http URLs, files already cached, and URLs already downloading.
        // loading.add returns false in the last case and otherwise marks the url as in progress.
        if (url == null || !url.startsWith("http") || fileOf(url).exists() || !loading.add(url)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            File file = fileOf(url);
            // Writing to a .tmp file first means fileOf(url) exists only after a full download,
            // which getProxyUrl relies on.
            File tmp = new File(dir, file.getName() + ".tmp");
            boolean complete = true;
            try {
                dir.mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        total += n;
                        // With a limit, the loop stops at the first read that brings total to
                        // maxBytes or beyond, and the partial file is then deleted.
                        if (maxBytes > 0 && total >= maxBytes) {
                            complete = false;
                            break;
                        }
                    }
                }
                // A partial download only warms the connection; just complete files are used.
                if (!complete || !tmp.renameTo(file)) {
                    tmp.delete();
                }
            } catch (Exception e) {
                tmp.delete();
            }
            // The url is removed after complete, partial and failed downloads alike, so a later
            // call can try it again. This takes the same lock as startCaching.
            synchronized (VideoCache.this) {
                loading.remove(url);
            }
        });
    }

    /** The cached file's URL when the video is fully cached, otherwise url itself. */
    public String getProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        File file = fileOf(url);
        // A missing file, including one still downloading, falls back to the network url.
        return file.exists() ? file.toURI().toString() : url;
    }
}
