/*
 * Handles the native ad load result for the withdraw screen and reports each outcome through the
 * activity's report method, tagged "BxmAd" with the placement code. When items arrive, the first
 * one is stored on the activity and its first image is loaded into the container's ad_image view
 * with Glide. The container and that image are then registered for interaction. GlideImageListener
 * and BxmInteractionListener hold this object and read its activity, code and extraContainer
 * fields.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.dhcw.sdk.BDAdvanceNativeRenderItem;
import com.dhcw.sdk.BDAdvanceNativeRenderListener;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.glide.GlideApp;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

class BxmAdListener implements BDAdvanceNativeRenderListener {
    /**
     * Receives report calls and keeps the loaded item, so that its own lifecycle methods can reach
     * the item.
     */
    final ChatDoWithdrawV3Activity activity;
    /**
     * Stays as the layout sets it until GlideImageListener makes it visible once the ad image is
     * ready.
     */
    final ViewGroup extraContainer;
    final ViewGroup adContainer;
    final String code;

    BxmAdListener(final ChatDoWithdrawV3Activity activity, final String code, ViewGroup adContainer, ViewGroup extraContainer) {
        this.activity = activity;
        this.code = code;
        this.adContainer = adContainer;
        this.extraContainer = extraContainer;
    }

    @Override
    public void onAdFailed() {
        this.activity.report("onAdFailed", "BxmAd", ImmutableMap.of("code", this.code));
    }

    @Override
    public void onLoadAd(List<BDAdvanceNativeRenderItem> items) {
        // An empty list is reported under its own event name, and nothing is stored or rendered.
        if (items.size() == 0) {
            this.activity.report("onLoadAdEmpty", "BxmAd", ImmutableMap.of("code", this.code));
            return;
        }
        this.activity.report("onLoadAd", "BxmAd", ImmutableMap.of("code", this.code));
        // Only the first item is used. Storing it on the activity lets onResume and onDestroy
        // forward lifecycle calls to it.
        this.activity.setBxmItem(items.get(0));
        ImageView imageView = adContainer.findViewById(R.id.ad_image);

        List<View> views = new ArrayList<>();
        // Falls back to "" when the item has no images. In that case no Glide load runs,
        // extraContainer stays hidden, and the empty image view is still registered below.
        String imageUrl = (activity.getBxmItem().getImageList().size() > 0) ? activity.getBxmItem().getImageList().get(0) : "";
        if (!Strings.isNullOrEmpty(imageUrl)) {
            // Target.SIZE_ORIGINAL loads the image at its source size.
            GlideApp.with(imageView.getContext()).load(imageUrl).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).listener(new GlideImageListener(this)).into(imageView);
        }
        views.add(imageView);
        // Clicks and impressions on the container and image come back through
        // BxmInteractionListener.
        activity.getBxmItem().registerViewForInteraction(adContainer, views, new BxmInteractionListener(this));
    }

}
