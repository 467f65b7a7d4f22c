package com.obbevel.mygold.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.app.core.utils.StatusBarUtil;

/**
 * Status bar styling per screen. The booleans named dark/light/style/mode all mean "dark status
 * bar icons" (a light page).
 */
public final class WindowUtil {
    /** Lets the content draw under the status bar. */
    public static void prepareWindow(Activity activity) {
        StatusBarUtil.setTranslucent(activity);
    }

    public static void applyBase(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setMode(Activity activity, boolean dark) {
        StatusBarUtil.setDarkMode(activity, dark);
    }

    /** Light style: the colour with dark icons. */
    public static void applyPrimary(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
        setMode(activity, true);
    }

    /** Dark style: the colour with light icons. */
    public static void applySecondary(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
        setMode(activity, false);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
