/*
 * Gates app launch behind a privacy consent dialog, then shows at most one splash ad before
 * opening the main screen. Consent is stored as privacyAgreed in multi-process MMKV. Once consent
 * is given, requestPermissionThenInit initialises config and SDKs and picks a video splash, else
 * the slot-based splash ad, else goes straight on. It skips ads entirely when the last splash in
 * this process was under three minutes ago. A 10-second timeout, the ad callbacks, the close
 * button and onResume all end in goToMain, which cancels pending tasks and opens the main screen
 * once, or just finishes when the activity was opened with from_main.
 */
package com.obbevel.mygold;

import butterknife.internal.DebouncingOnClickListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.duoduo.R;
import ad.feed.FeedAdLoader;
import com.obbevel.mygold.common.LocationHelper;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.service.AppServer;
import app.redpacket.AdRecordUtils;
import com.obbevel.mygold.utils.DeviceInfo;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAdapter;
import com.kongzue.dialog.v3.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    public String param1 = "";
    public String param2 = "";
    public String param3 = "";
    public Handler timeoutHandler;
    public ATSplashAd splashAd;
    public int bottomHeight;
    public FrameLayout bottomContainer;
    public TextView closeButton;
    /**
     * Static, so every instance in the process shares it and it outlives this activity; it is set
     * each time ad loading starts.
     */
    public static long lastShowTime = 0;
    /**
     * True when the intent carries from_main; goToMain then only finishes instead of starting the
     * main screen again.
     */
    public boolean fromMain = false;
    public FrameLayout splashContainer;
    /**
     * Posted for 10 seconds once ad loading starts; goToMain, cancelTimeout, onAdShow and
     * onDestroy all remove it.
     */
    public Runnable timeoutTask;
    /**
     * Set when the ad is shown or dismissed; onResume uses it to move on when the user comes back,
     * for example after tapping the ad.
     */
    public boolean adShown = false;
    public int splashDelay = 1000;
    public long lastPauseTime = 0;
    /**
     * Tracks onPause and onResume so that a dismissal arriving in the background waits for
     * onResume.
     */
    public boolean paused = false;

    public static long getLastShowTime() {
        return lastShowTime;
    }

    /**
     * True when any of qqSplashAd, ttSplashAd or toponSplashAd in the config is non-empty.
     */
    public static boolean hasAdConfig(Context context) {
        return !Strings.isNullOrEmpty(AppServer.getConfig(context).qqSplashAd) || !Strings.isNullOrEmpty(AppServer.getConfig(context).ttSplashAd) || !Strings.isNullOrEmpty(AppServer.getConfig(context).toponSplashAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        statusBarEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bottomContainer = findViewById(com.kwad.sdk.R.id.bottom);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.report("click", "clickBottomJump", null);
                goToMain();
            }
        });
        // Height of the bottom strip, 80 dp in pixels; it is subtracted from the requested ad
        // height whenever the strip is shown.
        bottomHeight = ScreenUtils.dp2px(80);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.report("click", "clickBottomJump", null);
                goToMain();
            }
        });
        splashContainer = findViewById(R.id.splash_container);

        fromMain = getIntent().getBooleanExtra("from_main", false);

        timeoutHandler = new Handler();
        timeoutTask = () -> goToMain();
        getIntent();
        param1 = getIntent().getStringExtra("parm1");
        param2 = getIntent().getStringExtra("parm2");
        param3 = getIntent().getStringExtra("parm3");

        // 0, the default, means consent was never given; the dialog's agree buttons write 1.
        int privacyAgreed = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0);
        if (privacyAgreed == 0) {
            showPrivacyDialog();
        } else {
            requestPermissionThenInit();
        }
    }

    /**
     * Removes everything on timeoutHandler, including timeoutTask.
     */
    private void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Leaves at once when the slot id is empty; otherwise sizes the ad area, then shows a cached
     * ad or loads one.
     */
    public final void showToponSplash() {
        String slotId = AppServer.getConfig(this).toponSplashAd;
        if (Strings.isNullOrEmpty(slotId)) {
            goToMain();
            return;
        }

        splashContainer.getLayoutParams();
        this.getResources().getConfiguration();
        Map<String, Object> localParams = new HashMap<>();
        // Example: on a 1080 x 2340 px screen at density 3 with the strip shown, 80 dp comes to
        // 240 px, so the ad is asked for 1080 x 2100. Without the strip, or in the other branch,
        // the full 2340 is requested.
        if (AppServer.isDuoduoVersion()) {
            boolean showBottom = AppServer.getConfig(this).isShowSplashBottom;
            bottomContainer.setVisibility(showBottom ? View.VISIBLE : View.GONE);
            localParams.put("key_width", ScreenUtils.getScreenWidth(this));
            localParams.put("key_height", ScreenUtils.getScreenHeight(this) - (showBottom ? bottomHeight : 0));
        } else {
            localParams.put("key_width", ScreenUtils.getScreenWidth(this));
            localParams.put("key_height", ScreenUtils.getScreenHeight(this));
        }

        splashAd = new ATSplashAd(this, slotId, new ATSplashAdListener() {
            @Override
            public void onAdClick(ATAdInfo adInfo) {
                SplashActivity.this.report("onAdClick", "ToponSplashAd", ImmutableMap.of("info", Strings.nullToEmpty(adInfo.toString())));
            }


            @Override
            public void onAdShow(ATAdInfo adInfo) {
                // Once the ad is on screen the timeout is dropped so that it cannot cut the ad
                // short, and adShown lets onResume move on later.
                AdRecordUtils.clearLastAd(null);
                AdRecordUtils.recordAdShow(adInfo);
                adShown = true;
                timeoutHandler.removeCallbacksAndMessages(null);
                SplashActivity.this.report("onAdShow", "ToponSplashAd", ImmutableMap.of("info", Strings.nullToEmpty(adInfo.toString())));
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo, IATSplashEyeAdapter entity) {
                SplashActivity.this.report("onAdDismiss", "ToponSplashAd", ImmutableMap.of("info", Strings.nullToEmpty(adInfo.toString())));
                adShown = true;
                // If the activity is paused, for example because the ad opened another screen,
                // leaving is put off to onResume, which sees adShown.
                if (!isPaused()) {
                    runOnUiThread(() -> goToMain());
                }
            }

            @Override
            public void onAdLoadTimeout() {
                SplashActivity.this.report("onAdLoadTimeout", "ToponSplashAd", null);
                runOnUiThread(() -> goToMain());

            }

            @Override
            public void onNoAdError(AdError adError) {
                SplashActivity.this.report("onNoAdError", "ToponSplashAd", ImmutableMap.of("error", Strings.nullToEmpty(adError.getDesc()), "code", Strings.nullToEmpty(adError.getCode())));
                goToMain();
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                // A load that completes after its timeout is only reported and never shown;
                // leaving then depends on onAdLoadTimeout or the 10-second task.
                if (isTimeout) {
                    SplashActivity.this.report("onAdLoadedButTimeout", "ToponSplashAd", null);
                } else {
                    splashAd.show(SplashActivity.this, splashContainer);
                }
            }
        });
        splashAd.setLocalExtra(localParams);
        // A cached ad is shown right away; otherwise loadAd runs and onAdLoaded shows the ad when
        // it arrives.
        if (splashAd.isAdReady()) {
            splashAd.show(SplashActivity.this, splashContainer);
        } else {
            splashAd.loadAd();
        }
    }

    /**
     * Shows a non-cancelable dialog whose first page offers the policy pages and agreement, and
     * whose second page appears when the user declines.
     */
    public final void showPrivacyDialog() {
        report("show", "showPrivacyDialog", null);
        CustomDialog.show(this, R.layout.dialog_privacy, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View root) {
                dialog.setCancelable(false);
                // Debounced, so quick repeated taps do not open the policy page more than once.
                root.findViewById(R.id.privacy_detail_btn).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        SplashActivity.this.report("privacy_detail_btn", "showPrivacyDialog", null);
                        Intent intent = new Intent(SplashActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.policy-host.example/html/privacy-policy.html");
                        SplashActivity.this.startActivity(intent);
                    }
                });
                root.findViewById(R.id.user_policy_btn).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        SplashActivity.this.report("user_policy_btn", "showPrivacyDialog", null);
                        Intent intent = new Intent(SplashActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.policy-host.example/html/user-policy.html");
                        SplashActivity.this.startActivity(intent);
                    }
                });
                // Both agree buttons do the same thing: they store 1 in multi-process mode so the
                // next launch skips the dialog, then dismiss it and continue with permissions and
                // init.
                root.findViewById(R.id.default_btn2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.this.report("privacyAgreed", "showPrivacyDialog", null);
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("privacyAgreed", 1);
                        Log.i("xxq", "privacyAgreed: " + MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("privacyAgreed", 0));
                        dialog.doDismiss();
                        requestPermissionThenInit();
                    }
                });
                root.findViewById(R.id.default_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.this.report("privacyAgreed", "showPrivacyDialog", null);
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("privacyAgreed", 1);
                        Log.i("xxq", "privacyAgreed: " + MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("privacyAgreed", 0));
                        dialog.doDismiss();
                        requestPermissionThenInit();
                    }
                });
                root.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.this.report("close_btn", "showPrivacyDialog", null);
                        // Declining switches to the second page instead of quitting; on that page
                        // close_btn2 finishes all activities and return_to_page1 comes back here.
                        root.findViewById(R.id.page_1).setVisibility(View.GONE);
                        root.findViewById(R.id.page_2).setVisibility(View.VISIBLE);
                    }
                });
                root.findViewById(R.id.return_to_page1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.this.report("return_to_page1", "showPrivacyDialog", null);
                        root.findViewById(R.id.page_1).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.page_2).setVisibility(View.GONE);
                    }
                });
                root.findViewById(R.id.close_btn2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.this.report("close_btn2", "showPrivacyDialog", null);
                        SplashActivity.this.finishAllActivities();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops timeoutTask from calling goToMain after the activity is gone.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Coming back after the ad was shown, for example from the ad's target, goes straight on
        // to the main screen.
        if (adShown) {
            goToMain();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean requestPermissionThenInit() {
        // Acts only when the base call returns true; otherwise nothing here runs and false is
        // passed on.
        if (super.requestPermissionThenInit()) {
            // Example: after a splash at time t, any launch before t + 180000 ms (3 * 60 * 1000)
            // skips ads and goes straight on.
            if (System.currentTimeMillis() < lastShowTime + 3 * 60 * 1000) {
                goToMain();
                return true;
            }
            initAndLoadAd();
            // Recorded after loading starts, even when no ad source is configured and goToMain has
            // already run.
            lastShowTime = System.currentTimeMillis();
            timeoutHandler.postDelayed(timeoutTask, 10 * 1000);
            return true;
        }
        return false;
    }

    public final void goToMain() {
        timeoutHandler.removeCallbacksAndMessages(null);
        // A second call finds the activity finishing and only calls finish again, so the main
        // screen is opened only once.
        if (!fromMain && !isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(SplashActivity.this, MainActivityV2.class);
            startActivity(intent);
            // Passing zero for both animations makes the switch to the main screen immediate.
            overridePendingTransition(0, 0);
            finish();
        } else {
            finish();
        }
    }


    /**
     * Starts location setup and the OAID lookup, then initialises config and SDKs before reading
     * the ad settings that choose the splash source.
     */
    public final void initAndLoadAd() {
        LocationHelper.init(SplashActivity.this);
        // The OAID arrives through a callback and is saved only when non-empty; initBxmSdk then
        // runs on the UI thread whatever the value.
        UMConfigure.getOaid(getApplicationContext(),new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                runOnUiThread(()-> {
                    if(!TextUtils.isEmpty(oaid)) {
                        DeviceInfo.saveOaid(SplashActivity.this, Strings.nullToEmpty(oaid));
                    }
                    if (AppServer.getConfig(AppServer.getApp()).enableYuwan) {
                        boolean yuwanInited = Application.get().yuwanInited;
                    }
                    Application.get().initBxmSdk();
                });
            }
        });
        AppServer.initConfig();
        Application.get().initSDKs();
        adShown = false;
        // A video splash takes priority over the slot ad. Its two callbacks leave for the main
        // screen and cancel the timeout, respectively.
        if(!Strings.isNullOrEmpty(AppServer.getConfig(SplashActivity.this).videoSplashAd)) {
            FeedAdLoader.loadVideoSplash(SplashActivity.this, "", AppServer.getConfig(SplashActivity.this).videoSplashAd, ()->goToMain(), ()->cancelTimeout());
        }else if(!Strings.isNullOrEmpty(AppServer.getConfig(SplashActivity.this).toponSplashAd)) {
            showToponSplash();
        }else {
            goToMain();
        }
    }

    public final boolean isPaused() {
        return paused;
    }

}
