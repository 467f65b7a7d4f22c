// Stand-in for the TopOn (AnyThink) SDK entry point; no network.
package com.anythink.core.api;

import android.content.Context;

public final class ATSDK {
    public static void deniedUploadDeviceInfo(String... keys) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setChannel(String channel) {
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
    }

    public static void init(Context context, String appId, String appKey) {
    }
}
