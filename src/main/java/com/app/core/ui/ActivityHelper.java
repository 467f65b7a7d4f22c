package com.app.core.ui;

import android.app.Activity;

import com.app.core.utils.StatusBarUtil;

/**
 * Lays an activity out behind a transparent status bar.
 */
public final class ActivityHelper {
    public static void setup(Activity activity) {
        StatusBarUtil.setTranslucent(activity);
    }
}
