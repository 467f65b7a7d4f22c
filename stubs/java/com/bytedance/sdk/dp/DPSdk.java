// Stand-in for the ByteDance DP content SDK entry point: init succeeds at once, no network.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.dp.core.DPDrawWidget;

public final class DPSdk {
    /** The application context given to init; the SDK's own screens start from it. */
    public static Context context;

    private static boolean initSuccess;

    public static void init(Context ctx, String configName, DPSdkConfig config) {
        context = ctx.getApplicationContext();
        initSuccess = true;
        if (config != null && config.initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> config.initListener.onInitComplete(true));
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static IDPWidgetFactory factory() {
        return DPDrawWidget::new;
    }
}
