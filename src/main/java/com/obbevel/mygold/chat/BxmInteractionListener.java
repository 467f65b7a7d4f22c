/*
 * Forwards ad click and impression callbacks to the activity's report method, using the "BxmAd"
 * category and the placement code kept by the BxmAdListener that created it.
 */
package com.obbevel.mygold.chat;

import android.view.View;

import com.dhcw.sdk.BDAdvanceNativeRenderListener;
import com.google.common.collect.ImmutableMap;

class BxmInteractionListener implements BDAdvanceNativeRenderListener.AdInteractionListener {
    BxmAdListener listener;
    BxmInteractionListener(BxmAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked(View view) {
        this.listener.activity.report("onAdClicked", "BxmAd", ImmutableMap.of("code", this.listener.code));
    }

    @Override
    public void onAdShow() {
        this.listener.activity.report("onAdShow", "BxmAd", ImmutableMap.of("code", this.listener.code));
    }
}
