// Stand-in for one loaded TopOn native ad: renders through the app's renderer, reports its
// impression once prepared, and a click on each registered view (the close view reports close).
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private final Context context;
    private final CustomNativeAd ad;
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean destroyed;

    NativeAd(Context context, String placementId, CustomNativeAd ad) {
        this.context = context;
        this.ad = ad;
        this.info = new ATAdInfo(placementId, "native");
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    /**
     * Ignores the listener, so no download callback ever fires.
     */
    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer renderer) {
        View content = renderer.createView(context, 0);
        view.removeAllViews();
        view.addView(content);
        renderer.renderAdView(content, ad);
    }

    public void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams closeParams) {
        for (View v : clickViews) {
            v.setOnClickListener(c -> {
                if (!destroyed && eventListener != null) {
                    eventListener.onAdClicked(view, info);
                }
            });
        }
        View close = ad.getExtraInfo() == null ? null : ad.getExtraInfo().getCloseView();
        if (close != null) {
            close.setOnClickListener(c -> {
                if (!destroyed && dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(view, info);
                }
            });
        }
        // Reports the impression one main-looper turn after prepare, whether or not the view is on
        // screen. TopOn reports it once the ad is actually shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && eventListener != null) {
                eventListener.onAdImpressed(view, info);
            }
        });
    }

    /**
     * Empty here, so the click listeners that prepare set stay attached. TopOn's clear unbinds the
     * ad from the view.
     */
    public void clear(ATNativeAdView view) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destory() {
        destroyed = true;
        eventListener = null;
        dislikeListener = null;
    }
}
