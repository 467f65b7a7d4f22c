// Stand-in for the Pangle (ByteDance) ad SDK entry point; no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        manager = new TTAdManager() { };
        if (callback != null) {
            callback.success();
        }
    }

    /** Null before init. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
