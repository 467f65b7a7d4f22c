// Stand-in for the WeChat OpenSDK's WechatSp (absent from the 6.8.0 SDK): remembers the app id and package.
package com.tencent.mm.opensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WechatSp {
    private final SharedPreferences prefs;

    private WechatSp(Context context) {
        prefs = context.getSharedPreferences("wechat_sp", Context.MODE_PRIVATE);
    }

    public static WechatSp with(Context context) {
        return new WechatSp(context);
    }

    public void putWxAppIdValue(String appId) {
        prefs.edit().putString("wx_app_id", appId).apply();
    }

    public void putWxAppPkgValue(String pkg) {
        prefs.edit().putString("wx_app_pkg", pkg).apply();
    }
}
