// Stand-in for the DP content SDK reading-reward ("luck") callbacks.
package com.bytedance.sdk.dp;

import android.view.View;

import java.util.Map;

public abstract class IDPLuckListener {
    public void onDPNewsDetailEnter(Map<String, Object> map) {
    }

    public void onDPNewsDetailExit(Map<String, Object> map) {
    }

    public void onDPNewsDetailLoadingOver(Map<String, Object> map) {
    }

    public void onDPNewsDetailScrollChange(View view, int clampedY, int scrollY, int oldY) {
    }
}
