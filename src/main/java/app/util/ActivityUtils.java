package app.util;

import android.app.Activity;

public final class ActivityUtils {
    /** True while the activity can still show things: not null, finishing or destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
