// Stand-in for the DP content SDK widget factory.
package com.bytedance.sdk.dp;

public interface IDPWidgetFactory {
    IDPWidget createDraw(DPWidgetDrawParams params);

    /** The news feed: the SDK's article list. */
    default IDPWidget createNewsTabs(DPWidgetNewsParams params) {
        return new com.bytedance.sdk.dp.core.bunews.DPNewsWidget(params);
    }
}
