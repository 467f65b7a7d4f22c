/*
 * Reads display size and status bar height from the context's resources and converts between dp
 * and px using the display density. The density lookup falls back to the system resources when the
 * context is null, and the overloads without a context rely on that fallback.
 */
package com.obbevel.mygold.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversion. The forms without a context use the system density.
 */
public final class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimension is not found, so callers get no status bar offset.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static float density(Context context) {
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        return metrics.density;
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * density(context) + 0.5f);
    }

    public static int px2dp(int px) {
        return px2dp(null, px);
    }

    public static int px2dp(Context context, int px) {
        return (int) (px / density(context) + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        // The float forms skip rounding; for example, 10 dp at density 2.75 returns 27.5.
        return dp * density(context);
    }

    public static float pxToDp(Context context, int px) {
        return px / density(context);
    }
}
