/*
 * Rewarded video built on the SDK's ATRewardVideoAd for a single unit id, plugged into
 * BaseRewardAd's show flow. showAd() creates the SDK object once, passes it the screen size,
 * attaches a listener and either shows the ad or starts a load. The listener maps the SDK events
 * onto markLoaded(), onShown(), complete() and cancel(). It also keeps its own reward flag, so a
 * close counts as complete only if a reward event came first. The autoShow field links each
 * showAd() call to the asynchronous load callback.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableMap;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.google.common.base.Strings;
import com.obbevel.mygold.common.ScreenUtils;
import app.redpacket.AdRecordUtils;

import java.util.HashMap;
import java.util.Map;

public class ToponRewardAdV2 extends BaseRewardAd {
    public ATRewardVideoAd rewardVideoAd;
    public String unitId;
    public Map<String, String> extras;
    public boolean autoShow = false;

    /**
     * Returns a new empty map when extras was never set, so callers can merge it without a null
     * check; entries put into that map are not kept.
     */
    public Map<String, String> getExtras() {
        if(extras == null) {
            return new HashMap<>();
        }
        return extras;
    }

    public ToponRewardAdV2(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void showAd(@NonNull Activity activity, boolean autoShow) {
        // A finished attempt or an empty unit id skips the SDK entirely and ends through cancel()
        // at the bottom.
        boolean ok = !isFinished() && !Strings.isNullOrEmpty(unitId);
        if(ok) {
            // Stored on the field so a later show() with autoShow true lets a load still in
            // progress display as soon as onRewardedVideoAdLoaded() arrives.
            this.autoShow = autoShow;
            // An instance already exists: show only when isAdReady() and autoShow are both true. Otherwise
            // wait for onRewardedVideoAdLoaded().
            if(rewardVideoAd != null) {
                if(rewardVideoAd.isAdReady()) {
                    if(autoShow) {
                        rewardVideoAd.show(activity, placement);
                        return;
                    }
                }
                return;
            }

            rewardVideoAd = new ATRewardVideoAd(activity, unitId);

            Map<String, Object> map = new HashMap<>();
            map.put("key_width", ScreenUtils.getScreenWidth(activity));
            map.put("key_height", ScreenUtils.getScreenHeight(activity));
            rewardVideoAd.setLocalExtra(map);

            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                // One flag per listener, so the reward is recorded once whichever of onRewardedVideoAdPlayEnd() or onReward()
                // arrives first.
                public boolean isAdRewarded = false;

                @Override
                public void onRewardedVideoAdLoaded() {
                    // Records the load so isReady() can become true. The check below reads the
                    // field, not the argument, so the latest showAd() decides whether the ad
                    // displays.
                    markLoaded();

                    if(ToponRewardAdV2.this.autoShow) {
                        if(rewardVideoAd != null) {
                            rewardVideoAd.show(activity, placement);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    ToponRewardAdV2.this.report("show", "onError", ImmutableMap.of("msg", adError == null ? "" : adError.getDesc()));
                    // A failed load ends the attempt; nothing was shown, so the listener receives
                    // onClosed(false).
                    ToponRewardAdV2.this.cancel();
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo info) {
                    Map<String, String> map = new HashMap<>();
                    map.put("info", info == null ? "" : info.toString());
                    map.putAll(AdRecordUtils.getReportParams());
                    ToponRewardAdV2.this.report("show", "onRewardedVideoAdPlayStart", map);

                    // Playback start marks the ad as shown, which also stops the base class's
                    // 15-second timeout.
                    onShown();
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
                    Map<String, String> map = new HashMap<>();
                    map.put("info", info == null ? "" : info.toString());
                    map.putAll(AdRecordUtils.getReportParams());
                    ToponRewardAdV2.this.report("show", "onRewardedVideoAdPlayClicked", map);
                    ToponRewardAdV2.this.reportClick();
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
                    Map<String, String> map = new HashMap<>();
                    map.put("info", info == null ? "" : info.toString());
                    ToponRewardAdV2.this.report("show", "onRewardedVideoAdPlayEnd", map);

                    // Same guard as in onReward(), so the reward is recorded at most once.
                    if (!isAdRewarded) {
                        AdRecordUtils.recordReward(info);
                        AdRecordUtils.notifyReward(activity);
                    }

                    isAdRewarded = true;
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo info) {
                    Map<String, String> map = new HashMap<>();
                    map.put("info", info == null ? "" : info.toString());
                    map.put("msg", adError != null ? adError.getDesc(): "");
                    map.putAll(getExtras());
                    ToponRewardAdV2.this.report("show", "onRewardedVideoAdPlayFailed", map);

                    // A playback failure cancels even if onShown() has already run, so the
                    // listener can receive onClosed(true).
                    ToponRewardAdV2.this.cancel();
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo info) {
                    Map<String, String> map = new HashMap<>();
                    map.put("info", info == null ? "" : info.toString());
                    map.putAll(AdRecordUtils.getReportParams());
                    ToponRewardAdV2.this.report("show", "onRewardedVideoAdClosed", map);

                    // A close without any reward event cancels instead of completing, for example
                    // when the video is left before onReward() or its end arrives.
                    if (isAdRewarded) {
                        ToponRewardAdV2.this.complete();
                    } else {
                        ToponRewardAdV2.this.cancel();
                    }
                }

                @Override
                public void onReward(ATAdInfo info) {
                    // 奖励只记录一次
                    if(!isAdRewarded) {
                        AdRecordUtils.recordReward(info);
                        AdRecordUtils.notifyReward(activity);
                    }

                    isAdRewarded = true;
                }
            });

            // If isAdReady() already holds, show at once. Otherwise start load() and show later from onRewardedVideoAdLoaded().
            if(rewardVideoAd.isAdReady()) {
                if(autoShow) {
                    rewardVideoAd.show(activity, placement);
                }
            } else {
                rewardVideoAd.load();
            }
            ok = true;
        }
        if(!ok) {
            // The cancel reaches the listener as onClosed(false) on a later turn of the base
            // class's Handler.
            cancel();
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference; if the attempt is not finished, a later showAd() on this
        // object builds a new SDK instance and loads again.
        rewardVideoAd = null;
    }
}
