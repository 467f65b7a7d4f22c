package com.obbevel.mygold.common;

import android.os.SystemClock;

public final class TimeUtils {
    private static long startClock;

    /** Wall-clock time, ms. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Monotonic ms since boot (not changed by clock adjustments). */
    public static long getClock() {
        return SystemClock.elapsedRealtime();
    }

    /** Marks the process start (Application.onCreate). */
    public static void markStart() {
        startClock = SystemClock.elapsedRealtime();
    }

    public static long elapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startClock;
    }
}
