// Stand-in for one dhcw native ad: one small inline image, reports its impression once registered
// and a click on each registered view.
package com.dhcw.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BDAdvanceNativeRenderItem {
    public final String adSpotId;
    private boolean destroyed;

    BDAdvanceNativeRenderItem(String adSpotId) {
        this.adSpotId = adSpotId;
    }

    public List<String> getImageList() {
        List<String> images = new ArrayList<>();
        images.add("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP47+AARwzEcQB6ohfxQHZOgQAAAABJRU5ErkJggg==");
        return images;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           BDAdvanceNativeRenderListener.AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> {
                if (!destroyed) {
                    listener.onAdClicked(view);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                listener.onAdShow();
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
