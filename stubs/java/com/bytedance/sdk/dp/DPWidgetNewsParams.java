// Stand-in for the DP content SDK news-feed settings.
package com.bytedance.sdk.dp;

public class DPWidgetNewsParams {
    public boolean mIsOutside;
    public IDPNewsListener mListener;
    public IDPAdListener mAdListener;
    public String mNewsFirstAdCodeId;
    public String mNewsSecondAdCodeId;
    public String mRelatedAdCodeId;

    public static DPWidgetNewsParams obtain() {
        return new DPWidgetNewsParams();
    }
}
