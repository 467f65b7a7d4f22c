// Stand-in for the DP content SDK widget factory.
package com.bytedance.sdk.dp;

import com.bytedance.sdk.dp.core.DPDrawWidget;

public interface IDPWidgetFactory {
    IDPWidget createDraw(DPWidgetDrawParams params);

    /** The news feed: a plain page titled as the SDK's news tabs. */
    default IDPWidget createNewsTabs(DPWidgetNewsParams params) {
        return new DPDrawWidget(DPWidgetDrawParams.obtain()) {
            @Override
            public androidx.fragment.app.Fragment getFragment() {
                return TextFragment.create("推荐资讯");
            }
        };
    }
}
