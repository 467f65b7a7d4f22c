/*
 * Receives native ad results for the red packet screen. Failures and empty results are reported.
 * Otherwise the first item is stored on the activity, which resumes and destroys it. Its first
 * image is loaded into the ad image view, and that view is registered for interaction.
 * RedPacketAdImageListener shows the box once the image loads, and RedPacketAdInteractionListener
 * reports clicks and impressions.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.dhcw.sdk.BDAdvanceNativeRenderItem;
import com.dhcw.sdk.BDAdvanceNativeRenderListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.glide.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class RedPacketAdListener implements BDAdvanceNativeRenderListener {
    public final ViewGroup adContainer;
    public final String code;
    public final RedPacketOpenedActivity activity;
    public final ViewGroup boxContainer;

    public RedPacketAdListener(RedPacketOpenedActivity activity, String code, ViewGroup adContainer, ViewGroup boxContainer) {
        this.activity = activity;
        this.code = code;
        this.adContainer = adContainer;
        this.boxContainer = boxContainer;
    }

    @Override
    public void onAdFailed() {
        activity.report("onAdFailed", "BxmAd", ImmutableMap.of("code", code));
    }

    @Override
    public void onLoadAd(List<BDAdvanceNativeRenderItem> list) {

        // An empty result is reported under its own event name, and nothing is rendered.
        if (list.size() == 0) {
            activity.report("onLoadAdEmpty", "BxmAd", ImmutableMap.of("code", code));
            return;
        }

        activity.report("onLoadAd", "BxmAd", ImmutableMap.of("code", code));
        // Only the first item is used. It is stored on the activity so onResume and onDestroy can
        // resume and destroy it.
        activity.adRenderItem = list.get(0);
        ImageView adImageView = adContainer.findViewById(R.id.ad_image);

        List<View> fillClickView = new ArrayList<>();
        // Starts empty, so an item with no images skips the Glide load but is still registered
        // below.
        String url = "";
        if (activity.adRenderItem.getImageList().size() > 0) {
            url = activity.adRenderItem.getImageList().get(0);
        }
        if (!Strings.isNullOrEmpty(url)) {
            // SIZE_ORIGINAL loads the image at its source dimensions rather than the view's size.
            // The image listener reveals the box container when the image is ready.
            GlideApp.with(adImageView.getContext()).load(url).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).listener(new RedPacketAdImageListener(this)).into(adImageView);
        }
        fillClickView.add(adImageView);
        // 广告渲染成功，在指定容器上渲染广告了
        activity.adRenderItem.registerViewForInteraction(adContainer, fillClickView, new RedPacketAdInteractionListener(this));
    }
}
