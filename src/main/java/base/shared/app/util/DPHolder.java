package base.shared.app.util;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;

import base.shared.app.message.InitFinishedEvent;
import base.shared.app.message.InitedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Access to the content (DP) SDK's widgets once it is initialised.
 */
public final class DPHolder {
    private static final DPHolder instance = new DPHolder();

    public static DPHolder getInstance() {
        return instance;
    }

    /** Starts the SDK (after the ad SDK it builds on); pages waiting for it hear InitedEvent, then InitFinishedEvent. */
    public void init(Context context) {
        DPSdk.init(context, "SDK_Setting.json", new DPSdkConfig.Builder().initListener(success -> {
            if (success) {
                EventBus.getDefault().post(new InitedEvent());
            }
            EventBus.getDefault().post(new InitFinishedEvent());
        }).build());
    }

    public boolean isInited() {
        return DPSdk.isInitSuccess();
    }

    /** The short-video draw feed, or null before the SDK is initialised. */
    public IDPWidget buildDrawWidget(DPWidgetDrawParams params) {
        return isInited() ? DPSdk.factory().createDraw(params) : null;
    }
}
