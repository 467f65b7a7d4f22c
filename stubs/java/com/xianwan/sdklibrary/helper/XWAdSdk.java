// Stand-in for the Xianwan game-wall SDK entry point; no network.
package com.xianwan.sdklibrary.helper;

import android.content.Context;

public final class XWAdSdk {
    static Context context;

    public static void init(Context ctx, String appId, String appSecret) {
        context = ctx.getApplicationContext();
    }
}
