/*
 * Holds weak references to the activities passed to watch, so they are recorded without being kept
 * alive. Each call prunes cleared or destroyed entries and ignores an activity already held.
 */
package app.client.core.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the third-party SDK activities that are open, without keeping them alive.
 */
public final class ActivityWatcher {
    private static final ActivityWatcher instance = new ActivityWatcher();
    private final List<WeakReference<Activity>> watched = new ArrayList<>();

    public static ActivityWatcher getInstance() {
        return instance;
    }

    public void watch(Activity activity) {
        // Walks backwards so that removing index i does not shift entries still to be visited; a
        // match returns at once, so entries before it are not pruned on that call.
        for (int i = watched.size() - 1; i >= 0; i--) {
            Activity a = watched.get(i).get();
            if (a == activity) {
                return;
            }
            if (a == null || a.isDestroyed()) {
                watched.remove(i);
            }
        }
        watched.add(new WeakReference<>(activity));
    }
}
