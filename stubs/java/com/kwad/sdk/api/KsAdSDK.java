// Stand-in for the Kuaishou ad SDK entry point; no network.
package com.kwad.sdk.api;

import android.content.Context;

public final class KsAdSDK {
    private static SdkConfig config;

    public static boolean init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        return true;
    }
}
