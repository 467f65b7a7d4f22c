// Stand-in for the dhcw self-rendered native ad loader: loads one local ad at once, no network.
package com.dhcw.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Collections;

public class BDAdvanceNativeRenderAd {
    private final String adSpotId;
    private BDAdvanceNativeRenderListener listener;

    public BDAdvanceNativeRenderAd(Activity activity, ViewGroup container, String adSpotId) {
        this.adSpotId = adSpotId;
    }

    public void setBdAdvanceNativeRenderListener(BDAdvanceNativeRenderListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds with one ad and never calls onAdFailed; the real SDK can fail.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoadAd(Collections.singletonList(new BDAdvanceNativeRenderItem(adSpotId)));
            }
        });
    }
}
