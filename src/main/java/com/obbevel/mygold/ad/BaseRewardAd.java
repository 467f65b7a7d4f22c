/*
 * Rewarded-ad base that tracks one show attempt through the loaded, shown and finished flags, logs
 * each step through Reporter and forwards the outcome to the caller's AdListener. show() stores
 * the listener and placement, calls the subclass's showAd(), then arms a 15-second timeout. The
 * subclass reports its SDK events through markLoaded(), onShown(), complete() or cancel().
 * complete() and cancel() share the finished flag, so only the first of them logs and notifies.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.utils.Reporter;

import ad.feed.AdLoader;

import java.util.Map;

public abstract class BaseRewardAd implements AdLoader {
    public AdLoader.AdListener callback;
    public boolean finished = false;  // 是否已结束，完成或取消
    public boolean shown = false;  // 广告是否已展示
    public boolean loaded = false; // 是否已经加载成功
    /**
     * Handler() with no argument binds to the looper of the thread that creates the ad, so the
     * posted listener calls and the timeout run on that thread.
     */
    public Handler handler = new Handler();
    public String placement;

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void show(@NonNull Activity activity, String placement, @NonNull AdLoader.AdListener callback, boolean autoShow) {
        this.callback = callback;
        this.placement = placement;

        report("show", "try_show", ImmutableMap.of("debug", Integer.toString(hashCode())));

        showAd(activity, autoShow);

        // showAd() runs first, so a synchronous cancel() inside it still leaves this timeout armed
        // afterwards; onTimeout() then finds finished set and only clears the task.
        if(timeoutTask == null) {
            timeoutTask = () -> onTimeout();
            handler.postDelayed(timeoutTask, 15000); // 15秒超时
        }
    }

    public void markLoaded() {
        loaded = true;
        report("show", "onLoaded", null);
    }

    public void reportClick() {
        report("show", "click", null);
    }

    public void onShown() {
        cancelTimeout();

        shown = true;
        report("show", "onShow", ImmutableMap.of("debug", Integer.toString(hashCode())));
        if (callback != null) {
            handler.post(callback::onShow);
        }
    }

    public abstract void showAd(@NonNull Activity activity, boolean autoShow);

    public void complete() {   // 完全完成
        cancelTimeout();

        if (!finished) {
            finished = true;
            report("show", "onCompleted", null);
            if (callback != null) {
                handler.post(callback::onComplete);
            }
        }
    }

    // 未能完成
    public void cancel() {
        cancelTimeout();

        if (!finished) {
            finished = true;
            report("show", "onCancel", null);
            if (callback != null) {
                handler.post(this::notifyCanceled);
            }
        }
    }

    private void notifyCanceled() {
        // Passes whether onShown() had run, so the listener can tell an attempt that ended before
        // display from one that ended during or after it.
        callback.onClosed(shown);
    }

    public Runnable timeoutTask;

    public void cancelTimeout() {
        if(timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private void onTimeout() {
        report("show", "timeout1", ImmutableMap.of("debug", Integer.toString(hashCode())));

        if(!shown && !finished) {
            report("show", "timeout2", ImmutableMap.of("debug", Integer.toString(hashCode())));
            // A load that never reaches playback within 15 seconds ends here, and the listener
            // receives onClosed(false).
            cancel();
        }

        // Clearing the task lets a later show() arm a fresh timeout.
        timeoutTask = null;
    }

    public void report(String label, String action, Map<String, String> extras) {
        Reporter.addLog(getClass().getSimpleName(), "", 0, 0, action, label, extras);
    }

    @Override
    public boolean isReady() {
        // True only between markLoaded() and display or an ending; after onShown() this is false
        // even though loaded stays true.
        return loaded && !isFinished() && !isShown();
    }
}
