package base.shared.app.util;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;

/**
 * Access to the content (DP) SDK's widgets once it is initialised.
 */
public final class DPHolder {
    private static final DPHolder instance = new DPHolder();

    public static DPHolder getInstance() {
        return instance;
    }

    public boolean isInited() {
        return DPSdk.isInitSuccess();
    }

    /** The short-video draw feed, or null before the SDK is initialised. */
    public IDPWidget buildDrawWidget(DPWidgetDrawParams params) {
        return isInited() ? DPSdk.factory().createDraw(params) : null;
    }
}
