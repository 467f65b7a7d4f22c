// Stand-in for Umeng analytics: nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }
}
