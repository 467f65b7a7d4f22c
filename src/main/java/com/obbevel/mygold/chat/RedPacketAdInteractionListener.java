/*
 * Reports ad clicks and impressions through the hosting activity, tagging each report with the ad
 * code held by the owning RedPacketAdListener.
 */
package com.obbevel.mygold.chat;

import android.view.View;

import com.dhcw.sdk.BDAdvanceNativeRenderListener;
import com.google.common.collect.ImmutableMap;

public class RedPacketAdInteractionListener implements BDAdvanceNativeRenderListener.AdInteractionListener {
    public final RedPacketAdListener listener;

    public RedPacketAdInteractionListener(RedPacketAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked(View view) {
        listener.activity.report("onAdClicked", "BxmAd", ImmutableMap.of("code", listener.code));
    }

    @Override
    public void onAdShow() {
        listener.activity.report("onAdShow", "BxmAd", ImmutableMap.of("code", listener.code));
    }
}
