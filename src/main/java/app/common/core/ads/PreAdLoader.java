/*
 * Requests one native video ad through ATNative, renders it into layoutId and hands it out as a
 * PreAdView whose progress is reported on the main thread. load starts a request; the network
 * listener calls onLoaded; the renderer's bound callback moves the ad into loadedAd and reports
 * onAdReady. getPreAdView then moves it to playingAd and starts tick, which reports about once a
 * second until finish. Either listener may be null, since each public constructor fills only one.
 * A new load is ignored while an ad is loading or waiting.
 */
package app.common.core.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.obbevel.duoduo.R;

import ad.feed.AdLoader;
import ad.feed.NativeAdRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one native video ad to play before (pre-roll) or after (end-roll) a long video. The ad
 * counts down for {@link #AD_DURATION} ms once its view is handed out; at most one pre-roll is
 * handed out per interval.
 */
public class PreAdLoader implements AdLoader {
    public static final long AD_DURATION = 15000;

    public interface PreAdListener {
        // The ad has played out or was closed: the video may start.
        void onPreAdReady(PreAdLoader loader);

        void onPreAdClosed(PreAdLoader loader);

        void onPreAdProgress(PreAdLoader loader, long currentPos, long countDownMs);
    }

    public static class PreAdView extends AdLoader.AdView {
    }

    private final PreAdListener preAdListener;
    private final AdLoaderListener loaderListener;
    private final ATNative atNative;
    private final int layoutId;
    /**
     * Runs the tick chain; it is cleared on each hand-out, on finish and on destroy, so at most
     * one chain runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rendered ad waiting to be handed out; getPreAdView moves it into playingAd and empties this
     * slot.
     */
    private PreAdView loadedAd;
    private PreAdView playingAd;
    private boolean loading;
    /**
     * Zero until setInterval is called, so by default a loaded ad can be handed out at once.
     */
    private long intervalMs;
    /**
     * elapsedRealtime of the last hand-out; it starts at 0, so the first ad passes the interval
     * check.
     */
    private long lastShownAt;
    private long playStart;

    public PreAdLoader(Context context, PreAdListener listener, String adCodeId, int layoutRes) {
        this(context, listener, null, adCodeId, layoutRes);
    }

    public PreAdLoader(Context context, AdLoaderListener listener, String adCodeId, int layoutRes) {
        this(context, null, listener, adCodeId, layoutRes);
    }

    private PreAdLoader(Context context, PreAdListener preAdListener, AdLoaderListener loaderListener, String adCodeId, int layoutRes) {
        this.preAdListener = preAdListener;
        this.loaderListener = loaderListener;
        this.layoutId = layoutRes;
        atNative = new ATNative(context, adCodeId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                onLoaded(context);
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // Clearing loading lets the next load retry; only the loader listener hears of the
                // failure.
                loading = false;
                if (loaderListener != null) {
                    loaderListener.onAdFailed(PreAdLoader.this);
                }
            }
        });
    }

    /** Seconds that must pass between two pre-roll ads. */
    public void setInterval(int seconds) {
        // The long multiply keeps large second counts from overflowing int; 30 gives 30000 ms.
        intervalMs = seconds * 1000L;
    }

    public void load(Context context) {
        load(context, false);
    }

    @Override
    public void load(Context context, boolean fullScreen) {
        if (loading || loadedAd != null) {
            return;
        }
        loading = true;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Full screen takes the longer side for a landscape player; the height keeps about 16:9,
        // e.g. width 1920 gives 1078.
        int width = fullScreen ? Math.max(dm.widthPixels, dm.heightPixels) : dm.widthPixels;
        Map<String, Object> extra = new HashMap<>();
        extra.put("key_width", width);
        extra.put("key_height", (int) (width / 1.78));
        atNative.setLocalExtra(extra);
        atNative.makeAdRequest();
    }

    private void onLoaded(Context context) {
        NativeAd nativeAd = atNative.getNativeAd();
        // No ad despite the callback: loading is cleared so a later load can try again, and no
        // listener is told.
        if (nativeAd == null) {
            loading = false;
            return;
        }
        ATNativeAdView adView = new ATNativeAdView(context);
        // The ad becomes ready only when the renderer reports it bound, not when the SDK reports
        // it loaded, so a handed-out view is already filled.
        NativeAdRenderer renderer = new NativeAdRenderer(context, layoutId, () -> {
            PreAdView ad = new PreAdView();
            ad.view = adView;
            ad.duration = AD_DURATION;
            ad.ad = nativeAd::destory;
            loadedAd = ad;
            loading = false;
            if (loaderListener != null) {
                loaderListener.onAdReady(this);
            }
        });
        nativeAd.renderAdView(adView, renderer);
        nativeAd.prepare(adView, renderer.getClickableViews(), null);
        // A close button in the layout ends playback early and reports it as closed.
        View close = adView.findViewById(R.id.native_ad_close);
        if (close != null) {
            close.setOnClickListener(v -> finish(true));
        }
    }

    @Override
    public boolean isReady() {
        return loadedAd != null;
    }

    @Override
    public AdView getAdView() {
        return getPreAdView();
    }

    /** Hands out the loaded ad and starts its countdown; null when none is loaded or the interval has not passed. */
    public PreAdView getPreAdView() {
        // With a 60 s interval and the last hand-out at 100000 ms, nothing is handed out before
        // 160000 ms.
        if (loadedAd == null || SystemClock.elapsedRealtime() < lastShownAt + intervalMs) {
            return null;
        }
        playingAd = loadedAd;
        loadedAd = null;
        lastShownAt = playStart = SystemClock.elapsedRealtime();
        // Drops any tick left over from the previous ad before the new countdown starts at
        // position 0.
        handler.removeCallbacksAndMessages(null);
        handler.post(this::tick);
        return playingAd;
    }

    private void tick() {
        if (playingAd == null) {
            return;
        }
        // Capping at the duration means a late tick still reports exactly 15000 of 15000.
        long pos = Math.min(SystemClock.elapsedRealtime() - playStart, playingAd.duration);
        if (preAdListener != null) {
            preAdListener.onPreAdProgress(this, pos, playingAd.duration);
        }
        if (loaderListener != null) {
            loaderListener.onAdProgress(this, pos, playingAd.duration);
        }
        if (pos >= playingAd.duration) {
            finish(false);
        } else {
            handler.postDelayed(this::tick, 1000);
        }
    }

    /**
     * Stops the countdown and clears playingAd; the pre-roll listener gets onPreAdClosed first
     * when the button closed it, then onPreAdReady either way, while the loader listener gets
     * nothing.
     */
    private void finish(boolean closed) {
        handler.removeCallbacksAndMessages(null);
        playingAd = null;
        if (preAdListener != null) {
            if (closed) {
                preAdListener.onPreAdClosed(this);
            }
            preAdListener.onPreAdReady(this);
        }
    }

    @Override
    public void destroy() {
        // Stops any countdown and releases only the waiting ad through its SDK object; the playing
        // one is just dropped.
        handler.removeCallbacksAndMessages(null);
        if (loadedAd != null) {
            loadedAd.ad.destroy();
            loadedAd = null;
        }
        playingAd = null;
    }
}
