package base.shared.app.util;

import android.os.SystemClock;

/**
 * Counts down a duration from the moment it is made.
 */
public class ProgressTimer {
    private final long endTime;

    public ProgressTimer(long durationMs) {
        endTime = SystemClock.elapsedRealtime() + durationMs;
    }

    public boolean isRunning() {
        return getRemainingTime() > 0;
    }

    /** Milliseconds left, 0 once the duration has passed. */
    public long getRemainingTime() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }
}
