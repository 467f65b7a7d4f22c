// Stand-in for the DP content SDK news callbacks; the app overrides what it needs.
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPNewsListener {
    public void onDPNewsDetailEnter(Map<String, Object> map) {
    }

    public void onDPNewsDetailLoad() {
    }

    public void onDPNewsDetailExit(Map<String, Object> map) {
    }

    public void onDPNewsDetailExitOnce(Map<String, Object> map) {
    }

    public void onDPNewsLike(Map<String, Object> map, Object data) {
    }

    public void onDPNewsFavor(Map<String, Object> map, Object data) {
    }

    public void onDPNewsOtherA(Map<String, Object> map) {
    }

    public void onDPNewsOtherD(Map<String, Object> map) {
    }
}
