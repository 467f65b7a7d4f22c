// Stand-in for the dhcw self-rendered native ad callbacks.
package com.dhcw.sdk;

import android.view.View;

import java.util.List;

public interface BDAdvanceNativeRenderListener {
    void onAdFailed();

    void onLoadAd(List<BDAdvanceNativeRenderItem> items);

    interface AdInteractionListener {
        void onAdClicked(View view);

        void onAdShow();
    }
}
