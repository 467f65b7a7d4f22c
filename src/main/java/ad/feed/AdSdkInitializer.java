/*
 * Configures and starts TTAdSdk once per process and exposes its ad manager. The static init
 * creates the single instance only when none exists. The constructor builds a TTAdConfig whose
 * custom controller answers the SDK's location, phone-state, Wi-Fi and device-id queries from
 * runtime permission checks and device helpers. It then picks the direct-download network types
 * from the server config and calls TTAdSdk.init. getInstance returns null until init has run,
 * while getAdManager reads from the SDK rather than from any state held here.
 */
package ad.feed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.LocationItem;

import com.obbevel.mygold.common.LocationHelper;
import ad.util.PermissionUtils;

public class AdSdkInitializer {
    public static AdSdkInitializer instance = null;

    /**
     * Each construction calls TTAdSdk.init with asyncInit(false), so the SDK is configured before
     * this constructor returns; going through init keeps this to the first call.
     */
    public AdSdkInitializer(Context context) {
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .supportMultiProcess(false)
                .useTextureView(true)
                .appName("妙看赚钱")
                .titleBarTheme(1).allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .needClearTaskReset()
                .asyncInit(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        // Location is offered only while fine location permission is granted,
                        // checked against the application context rather than the context passed
                        // in.
                        return PermissionUtils.hasPermission(Application.get(), android.Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    @Override
                    public TTLocation getTTLocation() {
                        // When no last location is known this returns null and the SDK gets no
                        // position.
                        LocationItem item = LocationHelper.getLastLocation();
                        if (item == null)
                            return null;
                        return new TTLocation(item.Latitude, item.Longitude);
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return PermissionUtils.hasPhoneStatePermission(context);
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public String getDevOaid() {
                        return DeviceInfo.getOaid(context);
                    }

                    @Override
                    public String getDevImei() {
                        // The IMEI is handed over only with phone-state permission, the same check
                        // isCanUsePhoneState reports; without it the SDK gets null.
                        if (PermissionUtils.hasPhoneStatePermission(context)) {
                            return DeviceInfo.getImei(context);
                        }
                        return null;
                    }
                });

        // With silent download on in the server config, direct download is allowed on the listed
        // network types; the no-argument call passes an empty list.
        if (AppServer.getConfig(context).silentDownload) {
            builder.directDownloadNetworkType(4, 3, 5, 6);
        } else {
            builder.directDownloadNetworkType();
        }


        // Both callbacks are empty, so nothing here records whether initialization succeeded or
        // failed.
        TTAdSdk.init(context, builder.build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }

    /**
     * Only the first call builds the instance; later calls do nothing, whatever context they pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AdSdkInitializer(context);
        }
    }

    public static AdSdkInitializer getInstance() {
        return instance;
    }

    public TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
