// Stand-in for TopOn's banner view: loads a local text banner at once and reports it shown.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

public class ATBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike TopOn, which fetches the ad over the network, this never fails and never
     * auto-refreshes. With no listener set, it shows nothing.
     */
    public void loadAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            TextView text = new TextView(getContext());
            text.setText("广告");
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.LTGRAY);
            text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClicked(new ATAdInfo(placementId, "banner"));
                }
            });
            removeAllViews();
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onBannerLoaded();
            handler.post(() -> {
                if (listener != null) {
                    listener.onBannerShow(new ATAdInfo(placementId, "banner"));
                }
            });
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
