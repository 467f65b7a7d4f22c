/*
 * Sets up the app once per process. onCreate prepares storage, networking, logging and dialog
 * style, counts cold starts, and returns early while privacyAgreed is 0. Otherwise it loads the
 * server config and calls initSDKs, which starts crash reporting and analytics in every process,
 * and the web, WeChat and ad SDKs only in the main process. initBugly, initX5 and the other
 * single-SDK init methods each check and set their own flag, so a repeated call does nothing. In
 * the main process, lifecycle callbacks keep static counters of started activities and background
 * trips, which decide when to show a splash ad on return and when to upload reports.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dhcw.sdk.manager.BDAdvanceConfig;
import com.dhcw.sdk.manager.BDManager;
import com.google.common.collect.ImmutableMap;
import com.kongzue.dialog.util.DialogSettings;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.xianwan.sdklibrary.helper.XWAdSdk;

import ad.feed.AdSdkInitializer;
import base.shared.app.util.DPHolder;

import app.redpacket.SoundPlayer;

import com.anythink.core.api.ATSDK;
import com.google.common.base.Strings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import app.client.core.util.ActivityWatcher;
import com.obbevel.mygold.utils.ApiClient;
import app.client.core.util.AppStartup;
import ad.util.PermissionUtils;
import com.obbevel.mygold.common.TimeUtils;
import app.AppConfig;
import app.client.core.ShowSplashAdEvent;
import app.client.core.event.VideoPlayMessage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Application extends MultiDexApplication {

    /**
     * Init guard flags. Most init methods set their flag before calling the SDK, so an SDK init
     * that throws is not retried on a later call; initBxmSdk sets its flag only after init
     * returns.
     */
    public boolean hasInitScope;
    public boolean sdkInited = false;
    public boolean bxmInited = false;
    public boolean buglyInited = false;
    public boolean x5Inited = false;
    public boolean ttliveInited = false;
    public boolean dpInited = false;
    public boolean adSdkInited = false;
    public boolean ttGamesSdkInited = false;
    public boolean gameSdkInited = false;
    public boolean hasInitVoiceAdSdk;
    public boolean xianwanInited = false;

    public boolean ksSdkInited = false;
    public boolean shanhuSdkReady;
    public boolean shanhuInitialized = false;

    /**
     * Created in onCreate only when ads are enabled; otherwise onCreate leaves it null.
     */
    public ReadTimerViewV2 readTimerView;
    public boolean toponInited;


    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Post-increment: returns the count before the change; the callers here ignore the result and
     * read getActivityCount afterwards.
     */
    public static int incrementActivityCount() {
        return activityCount++;
    }

    /**
     * Like incrementActivityCount, returns the value from before the change.
     */
    public static int decrementActivityCount() {
        return activityCount--;
    }

    public static int getBeForegroundCount() {
        return beForegroundTimes;
    }

    public static int incrementBeForegroundTimes() {
        return beForegroundTimes++;
    }

    public static long getLastBackgroundTime() {
        return lastBackgroundTime;
    }

    public static long setLastBackgroundTime(long t) {
        return lastBackgroundTime = t;
    }

    public static Application get() {
        return instance;
    }

    /**
     * Process-wide static state, updated here from the lifecycle callbacks, which are registered
     * only in the main process.
     */
    public static int beForegroundTimes;
    public static long lastBackgroundTime;
    /**
     * Assigned at the start of onCreate; get() returns null before then.
     */
    public static Application instance;
    public static int activityCount;

    /**
     * Returns the same value as getBeForegroundCount.
     */
    public static int getBeForegroundTimes() {
        return beForegroundTimes;
    }

    /**
     * Android P and later expose the name directly; older versions read it by reflection from
     * ActivityThread, falling back to currentPackageName before JELLY_BEAN_MR2. Any exception
     * yields an empty string, which isMainProcess treats as the main process.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getDeclaredMethod("currentProcessName");
                return (String) method.invoke(null);
            } else {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getDeclaredMethod("currentPackageName");
                return (String) method.invoke(null);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean hasAliveActivity() {
        // True for any nonzero count, that is, while started activities outnumber stopped ones.
        return activityCount == 0 ? false : true;
    }


    /**
     * Scans the running app processes for one whose pid equals this process's pid; returns null
     * for a null context or when none matches.
     */
    public final String getProcessNameByPid(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }

    public boolean hasReadPhoneStatePermission() {
        // Below Android M, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void initBugly() {
        if (buglyInited) {
            return;
        }
        buglyInited = true;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Adds the video content, the X5 WebView crash message and the cold start count to each
        // crash report.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("videoContent", "" + DeviceInfo.getVideoContent(getApplicationContext()));
                map.put("x5crashInfo", WebView.getCrashExtraMessage(Application.this));
                // Reads the counter that onCreate increments on each process start; the third
                // start after a fresh install reports 3.
                map.put("startNum", "" + MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_cold_start", 0));
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // Automatic upgrade checks are turned off, and the channel is set before Bugly.init so
        // that init picks it up.
        Beta.autoCheckUpgrade = false;
        Bugly.setAppChannel(getApplicationContext(), DeviceInfo.getChannel(this));
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public boolean initBxmSdk() {
        // Returns false whenever ads are disabled and true otherwise.
        if (AppConfig.adsDisabled) {
            return false;
        }
        if (bxmInited) {
            return true;
        }
        // Location and device-info access follow the permissions held at this moment; once
        // bxmInited is true, a later grant does not reach this config.
        BDAdvanceConfig.getInstance()
                .setAppName("聚宝群")
                .setDebug(false)
                .setCanUseLocation(PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
                .setCanUsePermission(PermissionUtils.canReadDeviceInfo(this))
                .setOaid(DeviceInfo.getOaid(this))
                .enableAudit(false);
        BDManager.getStance().init(getApplicationContext(), "");
        bxmInited = true;
        return bxmInited;
    }

    public void initKsSdk() {
        if (AppConfig.adsDisabled) {
            return;
        }
        if (ksSdkInited) {
            return;
        }
        ksSdkInited = true;
        KsAdSDK.init(getApplicationContext(), new SdkConfig.Builder()
                .appId("")
                .appName(getString(R.string.app_name))
                .showNotification(true)
                .debug(false)
                .canReadICCID(PermissionUtils.canReadDeviceInfo(this))
                .canReadMacAddress(PermissionUtils.canReadDeviceInfo(this))
                .canReadNearbyWifiList(true)
                .build());
    }

    /**
     * Bugly and Umeng start in every process, the rest only in the main process. X5, sounds and
     * WeChat registration run even with ads disabled, because the early return comes after them.
     */
    public void initSDKs() {
        Logger.v("initSDKs");
        initBugly();
        initUmeng();
        if (isMainProcess()) {
            initX5();
            SoundPlayer.loadSounds(this);
            initWx();
            if (AppConfig.adsDisabled) {
                return;
            }
            AdSdkInitializer.init(getApplicationContext());
            DPHolder.getInstance().init(getApplicationContext());
            initKsSdk();
            initTopon();
            initXianwanSdk();
        }
    }

    public void initShanhu() {
        if (AppConfig.adsDisabled) {
            return;
        }
        // Returning before the flag is set leaves shanhuInitialized false, so a call after
        // READ_PHONE_STATE is granted can still proceed; isShanhuInited also requires
        // shanhuSdkReady.
        if (!hasReadPhoneStatePermission()) {
            return;
        }
        if (shanhuInitialized) {
            return;
        }
        shanhuInitialized = true;
    }

    public void initTopon() {
        if (AppConfig.adsDisabled) {
            return;
        }
        if (toponInited) {
            return;
        }
        toponInited = true;
        try{
            // Without device-info permission, the SDK is told not to upload these identifiers.
            if (!PermissionUtils.canReadDeviceInfo(this)) {
                ATSDK.deniedUploadDeviceInfo("android_id", "mac", "imei");
            }
            ATSDK.setNetworkLogDebug(false);
            ATSDK.setChannel(DeviceInfo.getChannel(this));
            ATSDK.setGDPRUploadDataLevel(getApplicationContext(), 0);
            ATSDK.init(getApplicationContext(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        } catch (Throwable t){

        }

    }

    public boolean umengInited;

    /**
     * onCreate has already called preInit in every process; this full init runs from initSDKs,
     * after the privacy check.
     */
    public void initUmeng() {
        if (umengInited) {
            return;
        }
        umengInited = true;
        try{
            UMConfigure.init(this, null, DeviceInfo.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            // Reads the device id and MAC only to write them to the verbose log.
            String testDeviceInfo[] = new String[2];
            testDeviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(getApplicationContext());
            testDeviceInfo[1] = DeviceConfig.getMac(getApplicationContext());
            Logger.v("TestDevice id:" + testDeviceInfo[0] + ",mac:" + testDeviceInfo[1]);
        } catch (Exception error){

        }

    }

    public boolean isBxmInited() {
        return bxmInited;
    }

    public boolean isMainProcess() {
        // An empty name counts as main; otherwise the name must equal the package name exactly, so
        // a process named with a suffix after the package name is not main.
        if (Strings.isNullOrEmpty(getCurrentProcessName())) {
            return true;
        }
        if (getApplicationInfo().packageName.equals(getCurrentProcessName())) {
            return true;
        }
        return false;
    }

    public boolean isShanhuInited() {
        return shanhuInitialized && shanhuSdkReady;
    }

    public boolean isTtGamesSdkInited() {
        return ttGamesSdkInited;
    }

    public boolean yuwanInited;
    public boolean wxInited;

    public void initWx() {
        if (wxInited) {
            return;
        }
        wxInited = true;
        try{
            // The app id is registered now and again on each ACTION_REFRESH_WXAPP broadcast; the
            // receiver is registered on the Application, so it is not tied to any activity.
            final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");

            registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    api.registerApp("YOUR_WX_APP_ID");
                }
            }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
        } catch (Throwable e){

        }

    }

    public void initX5() {
        if (x5Inited) {
            return;
        }
        x5Inited = true;
        // 在调用TBS初始化、创建WebView之前进行如下配置
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        // Both callbacks only log, with the time elapsed since TimeUtils.markStart in onCreate.
        QbSdk.initX5Environment(this,  new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Reporter.addLog("Application", "", 0, TimeUtils.elapsedSinceStart(), "onViewInitFinished", "QbSdk", ImmutableMap.of(
                        "res", Boolean.toString(arg0)
                ));
            }

            @Override
            public void onCoreInitFinished() {
                Reporter.addLog("Application", "", 0, TimeUtils.elapsedSinceStart(), "onCoreInitFinished", "QbSdk", null);
            }
        });
    }

    public boolean initXianwanSdk() {
        // Returns false only when ads are disabled.
        if (AppConfig.adsDisabled) {
            return false;
        }
        if (xianwanInited) {
            return true;
        }
        xianwanInited = true;
        XWAdSdk.init(this, "YOUR_XIANWAN_APP_ID", "YOUR_XIANWAN_APP_SECRET");
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so Application.get() works for anything called later in this method.
        instance = this;
        Log.i("xxq", "onCreate: 当前进程 = " + getCurrentProcessName());

        AppServer.setApp(this);
        TimeUtils.markStart();
        // Must precede every defaultMMKV call below.
        MMKV.initialize(this);
        // Counts Application starts: a stored 4 becomes 5. This runs in every process and before
        // the privacy check, so all starts are counted.
        int coldStartNum = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_cold_start", 0) + 1;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_cold_start", coldStartNum);

        ApiClient.init(this);

        if (!AppConfig.adsDisabled) {
            readTimerView = new ReadTimerViewV2(this);
        }

        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.isUseBlur = false;
        DialogSettings.blurAlpha = 255;

        // From Android P, WebView data directories can't be shared between processes, so each
        // non-main process gets a suffix named after itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessNameByPid(this);
            if (!getPackageName().equals(processName)) {
                android.webkit.WebView.setDataDirectorySuffix(processName);
            }
        }

        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder().tag("MyGold").build();
        // Clearing first leaves a single adapter tagged MyGold, even if onCreate's adapters
        // already exist.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(config));

        // Pre-init runs before the privacy check; the full Umeng init waits for initSDKs.
        UMConfigure.preInit(getApplicationContext(), null, DeviceInfo.getChannel(this));
        UMConfigure.setLogEnabled(false);

        // The activity counters therefore track only the main process's activities.
        if (isMainProcess()) {
            registerActivityCallbacks();
        }
        AppStartup.onAppCreate();

        // A missing or zero privacyAgreed stops here: no report, no server config and no SDK init
        // for this process start.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) == 0) {
            return;
        }

        Reporter.addLog("Application", "", 0, TimeUtils.elapsedSinceStart(), "create", "", null);
        AppServer.initConfig();

        initSDKs();

    }

    public final void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                // Incremented before the check, so a count of 1 means this activity is the first
                // started while none were running.
                Application.incrementActivityCount();
                // Returning to the foreground after more than three minutes in the background.
                if (Application.getActivityCount() == 1) {
                    // In this class beForegroundTimes becomes nonzero only after a trip to the
                    // background, which keeps a cold launch from posting here. Example:
                    // backgrounded at 1,000,000 ms and MainActivityV2 started at 1,200,000 ms, so
                    // 1,200,000 > 1,180,000 and the event is posted if ad config exists.
                    if (Application.getBeForegroundCount() != 0) {
                        if (activity instanceof MainActivityV2) {
                            if (System.currentTimeMillis() > Application.getLastBackgroundTime() + 180000L) {
                                if (SplashActivity.hasAdConfig(Application.this)) {
                                    // Posted sticky, so a subscriber that registers after the
                                    // activity starts still receives it.
                                    EventBus.getDefault().postSticky(new ShowSplashAdEvent());
                                }
                            }
                        }
                    }
                }

                String name = activity.getClass().getName();
                // Matched by exact class name, so only these three SDK activities are handed to
                // ActivityWatcher here.
                if (name.equals("com.kwad.sdk.api.proxy.app.BaseFragmentActivity$FragmentActivity5")
                        || name.equals("com.bytedance.sdk.dp.act.DPDrawPlayActivity")
                        || name.equals("com.kwad.sdk.api.proxy.app.BaseFragmentActivity$KsTrendsActivity")) {
                    ActivityWatcher.getInstance().watch(activity);
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getClass().getName().equals("com.bytedance.sdk.dp.act.DPNewsDetailActivity")) {
                    ActivityWatcher.getInstance().watch(activity);
                    // A plain post, delivered only to subscribers registered at this moment.
                    EventBus.getDefault().post(new VideoPlayMessage(activity.getClass().getName(), "ttnews", "", 60000));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                decrementActivityCount();
                // The count reaching 0 is treated as going to the background: the trip counter and
                // time are recorded for the splash check in onActivityStarted, and pending reports
                // are uploaded.
                if (Application.getActivityCount() == 0) {
                    incrementBeForegroundTimes();
                    setLastBackgroundTime(System.currentTimeMillis());
                    Logger.d("beForegroundTimes " + getBeForegroundCount());
                    Reporter.upload();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }


}
