/*
 * Keeps one process-wide reward video ad in static state and decides when to replace it. preload
 * reloads a ready ad after an hour and a still-loading ad after a minute; a shown or failed ad, or
 * none at all, is replaced at once, with the old ad destroyed first. show reuses a pending ad with
 * the caller's listener or creates a new one, and reports failure on a later message when no ad
 * code is configured. A helper shows a centered custom toast.
 */
package ad.feed;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.ad.ToponRewardAdV2;
import com.obbevel.mygold.service.AppServer;

import com.google.common.base.Strings;
import com.obbevel.mygold.common.TimeUtils;

public class RewardVideoManager {
    /**
     * Shared by preload and show; either one replaces it when it creates a new ad.
     */
    public static AdLoader currentRewardAd;
    /**
     * TimeUtils.now at the last preload that started a load; show does not update it.
     */
    public static long lastLoadTime;

    /**
     * Example: an ad that became ready 30 minutes after lastLoadTime is kept, while one still
     * loading 2 minutes after it is destroyed and loaded again.
     */
    public static void preload(Activity activity) {
        boolean shouldLoad = false;
        if (currentRewardAd != null) {
            if (currentRewardAd.isReady()) {
                if (TimeUtils.now() >= lastLoadTime + 60 * 60 * 1000) //每隔1小时获取新的广告
                    shouldLoad = true;
            } else if (!currentRewardAd.isShown() && !currentRewardAd.isFailed()) {
                if (TimeUtils.now() >= lastLoadTime + 1 * 60 * 1000) //每隔1分钟获取新的广告
                    shouldLoad = true;
            } else {
                shouldLoad = true;
            }
        } else {
            shouldLoad = true;
        }
        if (!shouldLoad)
            return;
        if (currentRewardAd != null) {
            currentRewardAd.destroy();
            currentRewardAd = null;
        }
        // The time is recorded before the ad code check; with no code configured currentRewardAd
        // stays null, so the next preload loads again regardless of this time.
        lastLoadTime = TimeUtils.now();
        if (!Strings.isNullOrEmpty(AppServer.getConfig(activity).toponRewardAdCode)) {
            currentRewardAd = new ToponRewardAdV2(AppServer.getConfig(activity).toponRewardAdCode);
            currentRewardAd.load(activity, "", null, false);
        }
    }

    public static void show(Activity activity, String rewardKey, AdLoader.AdListener listener) {
        if (currentRewardAd != null && !currentRewardAd.isFailed() && !currentRewardAd.isShown()) {
            // The pending ad is loaded again with the caller's reward key and listener and a final
            // argument of true, where preload passed false.
            currentRewardAd.load(activity, rewardKey, listener, true);
        } else {
            if (currentRewardAd != null) {
                currentRewardAd.destroy();
            }
            if (!Strings.isNullOrEmpty(AppServer.getConfig(activity).toponRewardAdCode)) {
                currentRewardAd = new ToponRewardAdV2(AppServer.getConfig(activity).toponRewardAdCode);
                currentRewardAd.load(activity, "", listener, true);
            } else {
                // Posted instead of called directly, so the listener hears the failure only after
                // show has returned.
                new Handler().post(() -> {
                    listener.onResult(false);
                });
            }
        }
    }

    /**
     * Inflates reward_video_toast and shows it centered for the long duration; the returned Toast
     * lets the caller cancel it early.
     */
    public static Toast showRewardToast(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.reward_video_toast, null);
        Toast t = new Toast(activity);
        t.setView(v);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setDuration(Toast.LENGTH_LONG);
        t.show();
        return t;
    }
}
