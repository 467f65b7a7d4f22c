/*
 * Loads native feed ads through ATNative, renders each into its own ATNativeAdView and keeps the
 * results in an oldest-first cache for callers to poll. loadAd sends a request only when the cache
 * is empty after stale entries are evicted, the refresh interval since the last try has passed and
 * no load is in flight. onNativeAdLoaded attaches event and download listeners and hands the ad to
 * NativeAdRenderer, whose bound callback caches the ad and notifies the weakly held LoadListener.
 * pollAd removes the oldest ad and, with preload, starts the next load. A static helper separately
 * loads a reward video and shows it as a splash.
 */
package ad.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.nativead.api.ATNativeAdView;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.utils.Reporter;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.google.common.base.Strings;
import ad.util.CachedAd;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.ToastUtils;
import app.redpacket.AdRecordUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedAdLoader {
    /**
     * Held weakly so the loader does not keep the listener alive; once it is collected, newly
     * loaded ads are no longer rendered.
     */
    public final WeakReference<LoadListener> listenerRef;
    /**
     * Minimum seconds between load attempts, measured from lastTryTime; zero lets an attempt
     * through whenever the other checks in loadAd pass.
     */
    public long refreshIntervalSeconds;
    public Map<String, String> extraInfo;
    public ATNative adLoader;
    /**
     * True from makeAdRequest until the ad is cached, the load fails or onNativeAdLoaded gives up;
     * it stops loadAd from starting overlapping requests.
     */
    public boolean loading;
    public boolean useSmallImage;
    /**
     * If width or height is zero or negative, loadAd derives both from the screen instead.
     */
    public int adWidth;
    public int adHeight;
    public long loadStartTime = 0;
    public String placementId;
    // With preload set, taking an ad out of the cache starts loading the next one at once.
    public boolean preload;
    public Context context;

    /**
     * elapsedRealtime of the last attempt that got past the guards in loadAd; with
     * refreshIntervalSeconds it throttles new attempts.
     */
    public long lastTryTime = 0;
    /**
     * cacheAd appends and evictExpired and pollAd work on index 0, so the head is always the
     * oldest entry.
     */
    public List<CachedAd> adCache = new LinkedList<>();

    // Drops cached ads older than 50 minutes from the head of the queue
    public final void evictExpired() {
        if (adCache.isEmpty())
            return;
        CachedAd cached = adCache.get(0);
        // Uses elapsedRealtime, the same clock as cachedAt, so time in deep sleep counts and
        // wall-clock changes do not. Example: an ad cached at 1,000,000 ms expires once the clock
        // reaches 4,000,000 ms.
        if (SystemClock.elapsedRealtime() >= cached.cachedAt + 50 * 60 * 1000) {
            adCache.remove(0);
            // The evicted ad and its view are released before recursing on the new head; because
            // entries are in age order, the first fresh one ends the recursion.
            cached.nativeAd.destory();
            cached.adView.recycle();
            evictExpired();
        }
    }

    /**
     * Called only after rendering has finished; a null ad is dropped without notifying the
     * listener.
     */
    public final void cacheAd(NativeAd ad, ATNativeAdView view) {
        if (ad == null)
            return;
        CachedAd cached = new CachedAd();
        cached.nativeAd = ad;
        cached.adView = view;
        cached.cachedAt = SystemClock.elapsedRealtime();
        adCache.add(cached);
        LoadListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Handles playback, click and impression events for one rendered ad view, using its own weak
     * listener reference taken when the ad loaded.
     */
    public class AdEventListener implements ATNativeEventListener {
        public WeakReference<LoadListener> listenerRef;
        public int cachedWidth;
        public int cachedHeight;
        public ATNativeAdView adView;
        public Handler handler;

        public AdEventListener(LoadListener listener, ATNativeAdView adView) {
            this.listenerRef = new WeakReference<>(listener);
            this.adView = adView;
            this.handler = new Handler();
        }

        @Override
        public void onAdVideoEnd(ATNativeAdView view) {
            Map<String, String> map = new HashMap();
            map.putAll(getExtraInfo());
            Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "onAdVideoEnd", "toponAdNative", map);
            // Of these events only video end reaches the listener; the others are only logged or
            // recorded.
            LoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAdVideoEnd(FeedAdLoader.this);
            }
        }

        @Override
        public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
            Map<String, String> map = new HashMap();
            map.put("info", adInfo.toString());
            map.putAll(getExtraInfo());
            Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "onAdClicked", "toponAdNative", map);
        }

        @Override
        public void onAdVideoProgress(ATNativeAdView view, int progress) {
        }


        @Override
        public void onAdVideoStart(ATNativeAdView view) {
            // Hides the layout's play button, if the layout has one, once the video starts.
            View v = view.findViewById(R.id.play_btn);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            Map<String, String> map = new HashMap();
            map.putAll(getExtraInfo());
            Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "onAdVideoStart", "toponAdNative", map);
        }

        @Override
        public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
            // Impressions are recorded through AdRecordUtils with the caller's extra info, in
            // addition to the log entry.
            AdRecordUtils.recordImpression(adInfo, getExtraInfo());
            Map<String, String> map = new HashMap();
            map.put("info", adInfo.toString());
            map.putAll(getExtraInfo());
            Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "onAdImpressed", "toponAdNative", map);
        }
    }

    /**
     * Both callbacks pass the loader itself, so a listener can tell which loader fired.
     */
    public interface LoadListener {
        void onAdLoaded(FeedAdLoader loader);

        void onAdVideoEnd(FeedAdLoader loader);
    }

    /**
     * Creates the ATNative request object once; no request is sent until loadAd. layoutId is the
     * layout NativeAdRenderer inflates for each ad.
     */
    public FeedAdLoader(Context context, LoadListener listener, String placementId, int layoutId) {
        this.listenerRef = new WeakReference<>(listener);
        this.placementId = placementId;
        this.context = context;
        adLoader = new ATNative(context, placementId, new ATNativeNetworkListener() {
            // For an ad that renders, loading clears only once rendering has finished and the ad is
            // cached. No second load can start while an ad is still being bound.
            private void onAdReady(NativeAd nativeAd, ATNativeAdView adView) {
                loading = false;
                cacheAd(nativeAd, adView);
                loadStartTime = 0;
            }

            @Override
            public void onNativeAdLoaded() {
                Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "onNativeAdLoaded", "toponAdNative", null);

                NativeAd nativeAd = adLoader.getNativeAd();
                LoadListener listener = listenerRef.get();
                // Nothing is rendered if the listener has been collected or no ad is returned; the
                // load is over then, so loading clears and a later loadAd can try again.
                if (listener == null || context == null || nativeAd == null) {
                    loading = false;
                    return;
                }
                // A new view for every ad, so each cached entry owns its view and can be recycled
                // on its own.
                ATNativeAdView atNativeAdView = new ATNativeAdView(context);

                AdEventListener eventListener = new AdEventListener(listener, atNativeAdView);
                nativeAd.setNativeEventListener(eventListener);
                ATAppDownloadListener appDownloadListener = new ATAppDownloadListener() {
                    @Override
                    public void onDownloadFail(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                        ToastUtils.show(context, "应用下载失败");
                    }

                    @Override
                    public void onDownloadStart(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {
                        ToastUtils.show(context, "开始下载应用");
                    }

                    @Override
                    public void onDownloadFinish(ATAdInfo entity, long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPause(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadUpdate(ATAdInfo entity, long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(ATAdInfo entity, String fileName, String appName) {
                    }
                };
                nativeAd.setAdDownloadListener(appDownloadListener);
                // onAdReady runs from the renderer's bound callback, so the ad is cached only
                // after renderAdView has filled the view.
                NativeAdRenderer nativeAdRenderer = new NativeAdRenderer(context, layoutId, () -> {
                    onAdReady(nativeAd, atNativeAdView);
                });
                nativeAd.renderAdView(atNativeAdView, nativeAdRenderer);
                // prepare comes after renderAdView, so the renderer's clickable view list has
                // already been rebuilt for this ad.
                nativeAd.prepare(atNativeAdView, nativeAdRenderer.getClickableViews(), null);
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // Clearing loading lets a later loadAd retry; lastTryTime is left as set, so the
                // refresh interval still applies to the retry.
                loading = false;

                Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "onNativeAdLoadFail", "toponAdNative", ImmutableMap.of("error", Strings.nullToEmpty(adError.getDesc())));
            }
        });
    }

    public void setUseSmallImage(boolean useSmallImage) {
        this.useSmallImage = useSmallImage;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Map<String, String> getExtraInfo() {
        // With no map set, a new empty map is returned, so callers can putAll without a null
        // check; a map that was set is returned itself.
        return extraInfo == null ? new HashMap<>() : extraInfo;
    }

    /**
     * Evicts first, so an ad past its age limit is never reported as available.
     */
    public boolean hasAd() {
        evictExpired();
        return !adCache.isEmpty();
    }

    /**
     * Returns the oldest fresh ad and removes it from the cache; returns null when the cache is
     * empty after eviction.
     */
    public CachedAd pollAd() {
        evictExpired();
        if (adCache.isEmpty())
            return null;
        CachedAd cached = adCache.get(0);
        adCache.remove(0);
        if (preload)
            loadAd(context, false);
        return cached;
    }

    public void setExtraInfo(Map<String, String> info) {
        this.extraInfo = info;
    }

    public void setRefreshInterval(long intervalSeconds) {
        refreshIntervalSeconds = intervalSeconds;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    /**
     * Loads a video ad as the splash and shows it as soon as it is loaded. onLoaded runs when it
     * has loaded; onDone runs once, when it has played to its end, is closed or fails.
     */
    public static void loadVideoSplash(Activity activity, String scenario, String videoSplashAdId, Runnable onDone, Runnable onLoaded) {
        ATRewardVideoAd ad = new ATRewardVideoAd(activity, videoSplashAdId);
        ad.setAdListener(new ATRewardVideoListener() {
            // Makes onDone run only once even if, for example, play end and close both fire.
            public boolean done;

            private void finish(String event) {
                Reporter.addLog("VideoSplash", "", 0, 0, event, "toponAdVideo", null);
                if (!done) {
                    done = true;
                    onDone.run();
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // onLoaded runs before show is called on the loaded ad.
                onLoaded.run();
                ad.show(activity, scenario);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                finish("onRewardedVideoAdFailed");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo info) {
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
                finish("onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo info) {
                finish("onRewardedVideoAdPlayFailed");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo info) {
                finish("onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
            }

            @Override
            public void onReward(ATAdInfo info) {
            }
        });
        ad.load();
    }

    public void setSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    public void load(Context ctx) {
        loadAd(ctx, false);
    }

    /**
     * landscapeVideo is used only when no explicit size has been set.
     */
    public void loadAd(Context context, boolean landscapeVideo) {
        if (adLoader == null)
            return;
        evictExpired();
        // An ad is already waiting in the cache, so no request is made.
        if (!adCache.isEmpty())
            return;
        // Example: with lastTryTime at 100,000 ms and a 30-second interval, any attempt before
        // 130,000 ms returns here.
        if (lastTryTime + refreshIntervalSeconds * 1000 > SystemClock.elapsedRealtime()) {
            return;
        }
        if (loading)
            return;
        // The attempt is recorded before the request, so a load that fails also delays the next
        // try by refreshIntervalSeconds.
        lastTryTime = SystemClock.elapsedRealtime();
        loading = true;
        loadStartTime = SystemClock.elapsedRealtime();

        int width = 0;
        int height = 0;
        // Without an explicit size, portrait uses the screen width and a 1.78 ratio (1080 wide
        // gives height 606); landscape uses the screen height as height and 1.78 times it as width
        // (1920 high gives width 3417).
        if (adWidth <= 0 || adHeight <= 0) {
            width = ScreenUtils.getScreenWidth(context);
            if (landscapeVideo) {
                height = ScreenUtils.getScreenHeight(context);
                width = (int) (height * 1.78);
            } else {
                height = (int) (width / 1.78);
            }
        } else {
          width = adWidth;
          height = adHeight;
        }

        // The size, plus the image-height key when asked for, goes to the SDK as local extras just
        // before this request.
        Map<String, Object> map = new HashMap();
        map.put("key_width", width);
        map.put("key_height", height);
        if (useSmallImage) {
            // With small images requested, tt_image_height is set to 0; otherwise the key is left
            // out.
            map.put("tt_image_height", 0);
        }
        adLoader.setLocalExtra(map);
        adLoader.makeAdRequest();
        Reporter.addLog("NativeFeedAdLoader", "", 0, 0, "tryLoad", "toponAdNative", null);
    }
}
