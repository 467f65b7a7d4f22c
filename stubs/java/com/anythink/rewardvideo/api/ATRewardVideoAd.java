// Stand-in for TopOn's rewarded video: loads at once; when shown it plays to its end and reports
// start, end, reward and close, one main-looper turn each.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

import java.util.Map;

public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        handler.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * Ignores the activity and the scenario, and opens no player. Once a show goes ahead, the
     * reward is always paid.
     */
    public void show(Activity activity, String scenario) {
        if (!ready || listener == null) {
            return;
        }
        ready = false;
        ATRewardVideoListener l = listener;
        ATAdInfo info = new ATAdInfo(placementId, "rewarded_video");
        handler.post(() -> l.onRewardedVideoAdPlayStart(info));
        handler.post(() -> l.onRewardedVideoAdPlayEnd(info));
        handler.post(() -> l.onReward(info));
        handler.post(() -> l.onRewardedVideoAdClosed(info));
    }
}
