/*
 * Main screen activity that hosts every tab page in the R.id.fragments container and routes in-app
 * navigation. Server config supplies tabsV2, which buildBottomTabs turns into BottomView buttons
 * before selecting a first page. selectFragment shows one fragment at a time and keeps backStack,
 * a list of feed-like pages that onClose and the back key return to. gotoPage receives
 * GotoPageEvent from EventBus or direct calls. It shows pages through selectFragment and otherwise
 * starts activities or dialogs. A one-second uiHandler loop decides when to show banner ads, and
 * onStart reports device-environment checks through report.
 */
package com.obbevel.mygold;

import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.orhanobut.logger.Logger;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anythink.banner.api.ATBannerView;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dhcw.sdk.manager.BDAdvanceConfig;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.Notification;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.ad.NoticeBannerView;
import com.obbevel.mygold.chat.ChatDoWithdrawV3Activity;
import com.obbevel.mygold.chat.ChatFragment;
import com.obbevel.mygold.chat.ChatRoomActivity;
import com.obbevel.mygold.chat.ChatWithdrawActivity;
import com.obbevel.mygold.chat.ContactsFragment;
import com.obbevel.mygold.chat.CreateRoomActivity;
import com.obbevel.mygold.chat.FriendInfoActivity;
import com.obbevel.mygold.chat.MyProfileFragment;
import com.obbevel.mygold.chat.RoomMembersActivity;
import com.obbevel.mygold.chat.RoomSettingActivity;
import com.obbevel.mygold.chat.SearchRoomsActivity;
import com.obbevel.mygold.chat.TTVideoActivity;
import com.obbevel.mygold.comment.CommentDialog;
import com.obbevel.mygold.duoduo.DMyProfileFragment;
import com.obbevel.mygold.duoduo.DPostActivity;
import com.obbevel.mygold.duoduo.DSearchRoomsActivity;
import com.obbevel.mygold.duoduo.FindFragment;
import com.obbevel.mygold.duoduo.UserHomeFragment;
import com.obbevel.mygold.permission.plugin.PermissionManager;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.ui.BottomView;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.xianwan.sdklibrary.page.XWPageFragment;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.google.common.base.Strings;
import com.hitomi.tilibrary.transfer.Transferee;
import com.kongzue.dialog.interfaces.OnNotificationClickListener;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.ShareDialog;
import app.AppConfig;
import app.client.core.ShowSplashAdEvent;
import app.invitecode.BindInviteCodeDialog;
import com.obbevel.mygold.event.ChatNoticeEvent;
import com.app.core.event.ConfigUpdatedEvent;
import com.obbevel.mygold.event.GotoPageEvent;
import app.common.core.event.HideEvent;
import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.event.ReloadTasksEvent;
import com.obbevel.mygold.event.TtLiveInitedEvent;
import com.obbevel.mygold.utils.KeyDownHandler;
import com.obbevel.mygold.utils.WindowUtil;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.MarketUtils;
import com.obbevel.mygold.utils.OaidHelper;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.common.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import app.redpacket.SoundPlayer;
import com.vansz.glideimageloader.GlideImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecuritySession;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivityV2 extends BaseActivity implements BaseFragment.OnCloseListener, GestureDetector.OnGestureListener {
    /**
     * Static, so it outlives one activity instance in the process. onConfigGot sets it to true,
     * and loadTabs does nothing until then. No shown code sets it back to false.
     */
    public static boolean configLoaded;
    /**
     * markLoginChecked sets this once a uid exists. Nothing shown resets it, so it stays true for
     * the rest of the process.
     */
    public static boolean loginChecked;
    /**
     * onCreate and onStart both reset this. scheduleBannerAds shows no banner until bannerAdStart
     * seconds after this time.
     */
    public long launchTime;
    public ATBannerView bannerAdView;
    public FragmentManager fragmentManager;
    /**
     * Copy of the config's tabsV2 list. The copy holds the same item objects as the config, so
     * buildBottomTabs renaming an item's type from "game" to "games" also changes the config's
     * item.
     */
    public ArrayList<AppServerBackend.Config.ItemV2> tabs;
    /**
     * Page that selectFragment switched to last. It is set before the transaction commits and is
     * read for slide animations, for the class name report logs and for the banner gate in
     * scheduleBannerAds.
     */
    public Fragment currentFragment;
    public Handler uiHandler;
    public CommentDialog commentDialog;
    public Transferee transferee;
    @BindView(R.id.btn_add_video)
    public View addVideoBtn;
    @BindView(R.id.banner_view)
    public NoticeBannerView bannerView;
    /**
     * onDestroy cancels this request when it is non-null.
     */
    public Call<TasksServiceBackend.TaskRewardRes> taskRewardCall;
    /**
     * Created on first use by getVideoFragment, then reused for "feed", "userVideos",
     * "disableRecommendVideo" and "duoduo_video".
     */
    public VideoFragment videoFragment;
    /**
     * Created on first use by getTtVideoFragment. selectFragment also uses it to show or remove
     * its report fragment.
     */
    public TTVideoFragment ttVideoFragment;
    @BindView(R.id.feed_btn)
    public TextView feedBtn;
    @BindView(R.id.find_btn)
    public TextView findBtn;
    @BindView(R.id.follow_btn)
    public View followBtn;
    /**
     * Created on first use by getFindFragment. The find tab's back-to-top action and
     * onActivityResult both read it.
     */
    public FindFragment findFragment;
    @BindView(R.id.header_bar)
    public View headerBar;
    @BindView(R.id.header_bar_v2)
    public View headerBarv2;
    @BindView(R.id.hot_btn)
    public TextView hotBtn;
    @BindView(R.id.hot_list)
    public TextView hotlistBtn;
    /**
     * Built once by getWebFragment. When it is the current page, selectFragment leaves a 55dp
     * bottom margin in the container.
     */
    public Fragment webFragment;
    @BindView(R.id.live_btn)
    public View liveBtn;
    @BindView(R.id.main_bottom_divider)
    public View mainBottomDivider;
    @BindView(R.id.main_bottom_layout)
    public LinearLayout mainBottomLayout;
    @BindView(R.id.btn_my)
    public View myBtn;
    @BindView(R.id.btn_search)
    public View searchBtn;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms goes
     * on to exit.
     */
    public long lastBackPressTime = 0;
    /**
     * Time the last banner was requested. onStart resets it to 0, so the interval gate is already
     * met after returning to the foreground.
     */
    public long lastBannerShowTime = 0;
    /**
     * One button per tab whose type buildBottomTabs recognised, in tab order. Tabs of unknown type
     * get no entry, so indexes do not match tabs.
     */
    public List<BottomView> bottomViews = new ArrayList<>();
    public boolean sessionFlag = false;
    public boolean unusedFlagR = false;
    /**
     * Target whose comments the shared CommentDialog last showed. A different target clears the
     * dialog's cached comments before it is shown.
     */
    public String commentTargetId = "";
    public boolean unusedFlagU = false;
    /**
     * Read from the launch intent's "pushid" extra in onCreate. It is null when the extra is
     * absent.
     */
    public String pushId = "";
    /**
     * Read from the launch intent's "ksvid" extra in onCreate.
     */
    public String ksvId = "";
    /**
     * Read from the launch intent's "push" extra in onCreate.
     */
    public String pushPayload = "";
    /**
     * Set only when "mychat", "chatmy" or "find" is shown. In the duoduo version, onClose returns
     * to this tab when the back stack is empty.
     */
    public String lastTabType = "";
    public boolean unusedFlagB = false;
    /**
     * Pages to return to, with the last element as the top. selectFragment pushes and prunes
     * entries, and onClose pops the top one. A "video" selection either restores one entry or
     * clears the list.
     */
    public List<BackStackEntry> backStack = new LinkedList<>();
    /**
     * Stops initOaidOnce from starting OAID lookup twice. It stays false when startup threw, so
     * the next onResume tries again.
     */
    public boolean oaidInitialized = false;

    /**
     * Until onConfigGot has marked the config loaded, this leaves the bottom bar empty. After that
     * it replaces tabs with a fresh copy of tabsV2 and builds buttons from it.
     */
    public final void loadTabs() {
        if (configLoaded) {
            tabs = new ArrayList<>(AppServer.getConfig(this).tabsV2);
            buildBottomTabs();
        }
    }

    /**
     * Sets loginChecked the first time it runs with a non-empty uid. Calls without a uid leave the
     * flag false so a later onStart can try again.
     */
    public final void markLoginChecked() {
        if (loginChecked) {
            return;
        }

        if (Strings.isNullOrEmpty(AppServer.getUid())) {
            return;
        }

        loginChecked = true;
    }

    /**
     * Lazy getter. Every caller gets the same instance, so its scroll state and feed survive tab
     * switches.
     */
    public final FindFragment getFindFragment() {
        if (findFragment == null) {
            findFragment = new FindFragment();
        }
        return findFragment;
    }

    /**
     * Lazy getter, cached in the same way as getFindFragment.
     */
    public final TTVideoFragment getTtVideoFragment() {
        if (ttVideoFragment == null) {
            ttVideoFragment = new TTVideoFragment();
        }
        return ttVideoFragment;
    }

    /**
     * Lazy getter. Calling it also creates the fragment when it is absent, which selectFragment
     * relies on when it compares against it.
     */
    public final VideoFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        return videoFragment;
    }

    /**
     * Reads the "disable_recommend" flag from multi-process MMKV, default false. When it is true,
     * selectFragment swaps "feed" and "follow" for "disableRecommendVideo", except on the "qq"
     * channel, and keeps the video fragment out of sub-page mode.
     */
    public final boolean isDisableRecommend() {
        MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        return kv.getBoolean("disable_recommend", false);
    }

    /**
     * Builds the XWPageFragment once, using the uid and OAID at the time of the first call. Later
     * calls return the cached fragment even if either value has changed since.
     */
    public Fragment getWebFragment() {
        if (webFragment != null) {
            return webFragment;
        }

        XWADPageConfig config = new XWADPageConfig.Builder(AppServer.getUid())
                .pageType(0)
                .actionBarBgColor("#EACC4C")
                .actionBarTitleColor("#ffffff")
                .actionBarTitle("玩游戏赚现金")
                .setNoBottomTab(true)
                .setShowFloatMenu(true)
                .msaOAID(DeviceInfo.getOaid(this))
                .build();
        webFragment = XWPageFragment.newInstance(config);
        return webFragment;
    }

    /**
     * "feed" and "userVideos" share one fragment, which is added under the tag "video" rather than
     * under the page type.
     */
    public final boolean isVideoPage(String type) {
        return "feed".equals(type) || "userVideos".equals(type);
    }

    /**
     * Feed-like pages take part in the back stack, get slide animations when switching between
     * each other, and keep the bottom "video" button highlighted while shown.
     */
    public final boolean isFeedLikePage(String type) {
        return isVideoPage(type)
                || "profile".equals(type)
                || "follow".equals(type)
                || "search".equals(type)
                || "followlist".equals(type)
                || "imessage".equals(type)
                || "hotlist".equals(type)
                || "user_home".equals(type)
                || "duoduo_video".equals(type)
                || "chatmy".equals(type)
                || "find".equals(type);
    }

    /**
     * Writes the app id and package to WechatSp before sendReq, so both are stored by the time the
     * request is sent. Only whether sendReq returned true is reported, as sendReqOk or
     * sendReqFailed under label openMp.
     */
    public final void openMiniProgram(String id, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id; // 填小程序原始id
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        String appId = "WX_APP_ID_PLACEHOLDER";
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        WechatSp.with(getApplicationContext()).putWxAppIdValue(appId);
        WechatSp.with(getApplicationContext()).putWxAppPkgValue("com.obbevel.duoduo");

        boolean result = api.sendReq(req);
        if (!result) {
            report("sendReqFailed", "openMp", null);
        } else {
            report("sendReqOk", "openMp", null);
        }
    }

    /**
     * A null or empty advertId builds page type 0 with no advert id. A non-empty one builds page
     * type 1 and sets advertID. XWADPage.jumpToAD then opens the page.
     */
    public final void openGameAd(String advertId) {
        XWADPageConfig.Builder builder = new XWADPageConfig.Builder(AppServer.getUid())
                .pageType(Strings.isNullOrEmpty(advertId) ? 0 : 1)
                .actionBarBgColor("#21CBEE")
                .actionBarBackImageRes(R.mipmap.nav_btn_back_black_normal)
                .actionBarTitle("玩游戏赚现金")
                .actionBarTitleColor("#FF303741")
                .msaOAID(DeviceInfo.getOaid(this));
        if (!Strings.isNullOrEmpty(advertId)) {
            builder.advertID(advertId);
        }
        XWADPage.jumpToAD(builder.build());
    }

    /**
     * Initialisation is asynchronous and its outcome arrives in onInitFinish. Only a code of 10000
     * from both init and getSession leads to the session token being uploaded. Any other code is
     * reported with the number under label SecurityDevice. onCreate calls this when already logged
     * in, and onLoginFlowFinished calls it after a login.
     */
    public final void initSecurityDevice() {
        getResources().getString(R.string.appkey);
        SecurityDevice.getInstance().init(this, "SECURITY_DEVICE_APP_KEY_PLACEHOLDER", new SecurityInitListener() {
            @Override
            public void onInitFinish(int code) {
                if (10000 != code) {
                    report("onInitFinishFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(code)));
                } else {
                    SecuritySession session = SecurityDevice.getInstance().getSession();
                    if (10000 != session.code) {
                        report("getSessionFailed", "SecurityDevice", ImmutableMap.of("code", Integer.toString(session.code)));
                    } else {
                        report("YunCeng", "OnGetSessionFinished", ImmutableMap.of("session", Strings.nullToEmpty(session.session)));
                        UsersServiceBackend.UpdateAliYuncengRequest request = new UsersServiceBackend.UpdateAliYuncengRequest();
                        request.deviceToken = session.session;
                        // Both callbacks are empty, so neither a failed nor a successful upload
                        // changes anything here.
                        ApiClient.getInstance().create(UsersServiceBackend.class).updateAliYunceng(request).enqueue(new Callback<Void>() {
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                            }

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Gson parses this from the JSON string in param1 of a "webread" page. Each field becomes an
     * extra of the same name for SearchTaskWebActivity.
     */
    public static class WebReadConfig {
        public String title;
        public String url;
        public String note;
        public int interval;
    }

    public static class CalendarInfo {
        public String title;
        public String desc;
        public int start;
        public int end;
        public String local;
        public String rule;
    }

    /**
     * The view's tag is the tab type set in buildBottomTabs, and a missing tag becomes "". When
     * selectFragment cannot show the type, gotoPage handles it instead. For example, a "withdraw"
     * tab has no fragment case, so selectFragment returns false and gotoPage starts a withdraw
     * activity.
     */
    private void onBottomTabClick(View view) {
        String type = (String) view.getTag();
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        report(type, "clickBottom", null);
        if (!selectFragment(type, false, null, null, null)) {
            gotoPage(new GotoPageEvent(type, null, null));
        }
    }

    /**
     * Callback for the storage permission requested by the "uploadVideo" page. Only a grant opens
     * the video picker; a denial shows a toast.
     */
    private void onVideoPermissionResult(Boolean granted) {
        if (granted) {
            AppServer.selectVideoToUpload(this);
        } else {
            ToastUtils.show(this, "无法读取文件，请检查是否已授予存储空间权限");
        }
    }

    /**
     * Every supplied value is reported as success or failure, depending on whether it is empty. It
     * is saved and handed to BDAdvanceConfig only when it is non-empty and differs from the stored
     * OAID, so repeat callbacks with the same value write nothing.
     */
    private void onOaidSupplied(IdSupplier supplier) {
        String oaid = supplier.getOAID();
        Log.i("xxq", "onSupport: oaid = " + oaid);
        if (TextUtils.isEmpty(oaid)) {
            report("SdkGetOaidFail", "requestOaid", null);
        } else {
            report("SdkGetOaidSuccess", "requestOaid", null);
        }
        // Storing only a changed value keeps refreshOaid returning early once an OAID exists.
        if (!TextUtils.isEmpty(oaid) && !TextUtils.equals(oaid, DeviceInfo.getOaid(this))) {
            Log.i("xxq", "initOaid: 重新取了一遍 oaid");
            DeviceInfo.saveOaid(Application.get(), Strings.nullToEmpty(oaid));
            BDAdvanceConfig.getInstance().setOaid(oaid);
        }
    }

    /**
     * Runs the helper at most once per activity instance. The flag is set only after both calls
     * return without throwing; on a throw it stays false, so the next onResume can retry.
     */
    public final void initOaidOnce() {
        if (oaidInitialized) {
            return;
        }

        try {
            OaidHelper.init(this);
            OaidHelper.requestOaid(this, this::onOaidSupplied);
            oaidInitialized = true;
        } catch (Throwable ignored) {
            oaidInitialized = false;
        }
    }

    /**
     * Called from onResume. It returns at once when an OAID is already stored, so the lookup only
     * runs while none has been saved.
     */
    public final void refreshOaid() {
        if (!TextUtils.isEmpty(DeviceInfo.getOaid(this))) {
            return;
        }
        initOaidOnce();
    }

    /**
     * Target of the postDelayed call in onClientMessage. showPopupMessage checks again whether the
     * activity is finishing when the delay ends.
     */
    private void showPopupDelayed(ChatNoticeEvent event) {
        showPopupMessage(event);
    }

    /**
     * A floating notification can outlive a closing activity, so it is skipped while the activity
     * is finishing or destroyed.
     */
    public final void showPopupMessage(ChatNoticeEvent event) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        int drawable;
        // Icon 0 plays the gold sound with a coin image. Icon 1 plays the red-packet sound with a
        // red-packet image. Icon 2 vibrates and uses the message image. Any other value uses the
        // message image with no sound.
        if (event.icon == 0) {
            SoundPlayer.playGoldSound(this);
            drawable = R.mipmap.common_ic_coin_popup;
        } else if (event.icon == 1) {
            SoundPlayer.playRedpacketSound(this);
            drawable = R.mipmap.red_packet_small;
        } else {
            if (event.icon == 2) {
                SoundPlayer.vibrate(this);
            }
            drawable = R.mipmap.msg_icon;
        }
        // Notification.mode is static, so this floating-window mode also applies to any later
        // Notification.show call.
        Notification.mode = Notification.Mode.FLOATING_WINDOW;
        Notification.show(this,
                event.title,
                event.desc,
                drawable, DialogSettings.STYLE.STYLE_IOS,
                Notification.DURATION_TIME.SHORT)
                .setOnNotificationClickListener(new OnNotificationClickListener() {
                    @Override
                    public void onClick() {
                        // A tap posts the event's page and two params to EventBus, and gotoPage
                        // handles them as it would any other navigation request.
                        EventBus.getDefault().post(new GotoPageEvent(event.page, event.param0, event.param1));
                    }
                });
    }

    /**
     * Returns true when there is no Bluetooth adapter or its name is empty, and false only when an
     * adapter reports a non-empty name. checksystemsetting treats true as a hint of an emulator.
     */
    public boolean checkBlueTooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {
            String deviceName = bluetoothAdapter.getName();
            if (!TextUtils.isEmpty(deviceName)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Each check is reported as a separate event under label "checkenv". For example, a rooted
     * device with accessibility on and ADB off reports "unsafe", "root" and "accessibty". Any
     * exception ends the method silently, so later reports in the sequence are skipped.
     */
    public void checksystemsetting(Context context) {
        try {
            boolean rooted = isDeviceRooted();

            // 是否开启了无障碍服务
            AccessibilityManager accessibilityManager = (AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean accessibilityEnabled = accessibilityManager.isEnabled();

            // 是否打开USB调试
            boolean adbEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;

            // 是否不具有光传感器
            boolean notHasLightSensorManager = notHasLightSensorManager(context);
            // 蓝牙
            boolean noBluetoothName = checkBlueTooth();
            // Either a missing Bluetooth name or a missing light sensor alone is enough to report
            // "isemulator".
            if (noBluetoothName || notHasLightSensorManager) {
                // 检测虚拟机
                report("isemulator", "checkenv", null);
            }

            if (rooted && accessibilityEnabled) {
                report("unsafe", "checkenv", null);
            }

            if (rooted) {
                report("root", "checkenv", null);
            }

            if (accessibilityEnabled) {
                report("accessibty", "checkenv", null);
            }

            if (adbEnabled) {
                report("enableadb", "checkenv", null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Short-circuit order runs the cheapest check first: a build-tag string test, then file
     * lookups, and only then spawning a process.
     */
    public boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary() || canRunSuCommand();
    }

    public final boolean isTestKeysBuild() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns true at the first path that exists. Only returning false needs all ten lookups.
     */
    public final boolean hasSuBinary() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs "which su" and counts any line of output as found. A failure to start the process, or
     * any other throwable, returns false. The finally block destroys the process on every path
     * once it has been created.
     */
    public final boolean canRunSuCommand() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * True when no default light sensor is reported, which checksystemsetting treats as an
     * emulator hint.
     */
    public boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = PermissionManager.getDefaultSensor(sensorManager, Sensor.TYPE_LIGHT);
        if (null == sensor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when a fragment was found or created and shown. It returns false for a
     * null or empty type, while finishing, for "xianwan" without login, and for a type with no
     * fragment. In the false case gotoPage falls back to starting an activity. The skip flag is
     * true on back navigation from onClose, so the back stack is neither recorded nor rewritten on
     * the way back.
     */
    public final boolean selectFragment(String type, boolean skip, Object param0, Object param1, Object param2) {
        if (Strings.isNullOrEmpty(type)) {
            return false;
        }
        if (isFinishing()) {
            return false;
        }

        // 未登录
        if ("xianwan".equals(type) && !AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent(false));
            return false;
        }
        report("selectFragment", "", ImmutableMap.of("selected", type));

        // Captured before switching. The highlighting loop below walks this many buttons.
        int count = bottomViews.size();

        if (!skip) {
            // "video" is a request to return to the video area rather than a page type. If the
            // current page is feed-like, the first "feed" entry in the stack is restored and the
            // whole stack is cleared. Otherwise the top entry is popped and restored, or "feed" is
            // used when the stack is empty. For example, with stack [feed(A), profile] and
            // "follow" current, the result is feed with A's params and an empty stack.
            if (type.equals("video")) {
                // 从返回栈中恢复页面
                if (currentFragment instanceof BaseFragment && isFeedLikePage(((BaseFragment) currentFragment).getType())) {
                    boolean done = false;
                    for (BackStackEntry entry : backStack) {
                        if (entry.type.equals("feed")) {
                            type = entry.type;
                            param0 = entry.state != null ? entry.state.payload : null;
                            param1 = entry.state != null ? entry.state.tag : null;
                            param2 = entry.state != null ? entry.state.extra : null;

                            done = true;
                            break;
                        }
                    }
                    backStack.clear();
                    if (!done) {
                        type = "feed";
                    }
                } else if (backStack.size() > 0) {
                    BackStackEntry entry = backStack.get(backStack.size() - 1);
                    type = entry.type;
                    param0 = entry.state != null ? entry.state.payload : null;
                    param1 = entry.state != null ? entry.state.tag : null;
                    param2 = entry.state != null ? entry.state.extra : null;
                    backStack.remove(backStack.size() - 1);
                } else {
                    type = "feed";
                }
            } else if ("feed".equals(type) || "follow".equals(type) || "hotlist".equals(type)) {
                // 只保留其它 feed / video 页面
                List<BackStackEntry> newStack = new LinkedList<>();

                for (BackStackEntry entry : backStack) {
                    if (!entry.type.equals(type)) {
                        if ((entry.type.equals("feed") || entry.type.equals("video"))) {
                            newStack.add(entry);
                        }
                    }
                }
                backStack = newStack;
            } else {
                // 记录当前可见页面,以便返回
                List<Fragment> fragments = fragmentManager.getFragments();
                for (Fragment fragment : fragments) {
                    if (!(fragment instanceof BaseFragment) || !fragment.isAdded() || !fragment.isVisible()) {
                        continue;
                    }
                    BaseFragment bf = (BaseFragment) fragment;
                    if (isFeedLikePage(bf.getType())) {
                        BaseFragment.Params params = bf.newParams();
                        backStack.add(new BackStackEntry(bf.getType(), params));
                    }
                }
            }
        }

        // Covers the case where skip was true or the stack held no replacement, so "video" always
        // reaches the lookup below as "feed".
        if (type.equals("video")) {
            type = "feed";
        }

        // The "qq" channel keeps the normal feed even with recommendations disabled.
        if (isDisableRecommend() && !TextUtils.equals("qq", DeviceInfo.getChannel(this)) && (type.equals("feed") || type.equals("follow"))) {
            type = "disableRecommendVideo";
        }

        Fragment fragment;
        // feed 和 userVideos 视为一个Fragment
        if (isVideoPage(type)) {
            fragment = fragmentManager.findFragmentByTag("video");
        } else {
            fragment = fragmentManager.findFragmentByTag(type);
        }
        // A fragment is created only when none is registered under its tag yet. Cached getters may
        // return an instance that is already added, and the isAdded check below then stops it from
        // being added a second time.
        if (fragment == null) {
            AppServerBackend.Config.ItemV2 item = findTabItem(type);

            switch (type) {
                case "feed":
                case "userVideos":
                    fragment = getVideoFragment();
                    break;
                case "disableRecommendVideo":
                case "duoduo_video":
                    fragment = getVideoFragment();
                    break;
                case "search":
                    fragment = new SearchFragment();
                    break;
                case "find":
                    fragment = getFindFragment();
                    break;
                case "ttnews":
                    fragment = new TTNewsFragment();
                    break;
                case "xianwan":
                    fragment = getWebFragment();
                    break;
                case "profile":
                    fragment = new ProfileFragment();
                    break;
                case "gua":
                    fragment = new GuaGuaKaFragment();
                    break;
                case "buy":
                    fragment = new BuyFragment();
                    break;
                case "game":
                case "games":
                    fragment = new GameCenterFragment();
                    break;
                // Web-backed tabs need a config item with a url. Without one the fragment stays
                // null and selectFragment returns false.
                case "sns":
                    if (item != null) {
                        fragment = new WebViewFragment(item.url, false);
                    }
                    break;
                case "lucky":
                case "flu":
                    if (item != null) {
                        fragment = new WebViewFragment(item.url);
                    }
                    break;
                case "book":
                    if (item != null) {
                        fragment = new WebViewFragment(item.url, false);
                    }
                    break;
                case "followlist":
                    fragment = new FollowListFragment();
                    break;
                case "contacts":
                    fragment = new ContactsFragment();
                    break;
                case "chatmy":
                    if (AppServer.isDuoduoVersion()) {
                        fragment = new DMyProfileFragment();
                    } else {
                        fragment = new MyProfileFragment();
                    }
                    break;
                case "mychat":
                    fragment = new ChatFragment();
                    break;
                case "imessage":
                    fragment = new MessageFragment();
                    break;
                case "user_home":
                    fragment = new UserHomeFragment();
                    break;
                case "longVideo":
                    fragment = new LongVideoFragment();
                    break;
                // The draw feed as a page; its play messages name the page "ttvideo".
                case "ttvideo":
                    fragment = getTtVideoFragment();
                    break;
            }

            // The close listener lets the fragment trigger onClose, which pops the back stack.
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setOnCloseListener(this);
            }
        }

        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Slides apply only when both the old and new pages are feed-like. Moving to follow or
            // hotlist enters from the left. Leaving follow or hotlist enters from the right. A
            // back move enters from the left. Any other target except chatmy, find and feed enters
            // from the right. Everything else switches without animation.
            if (isFeedLikePage(type) && currentFragment instanceof BaseFragment &&
                    isFeedLikePage(((BaseFragment) currentFragment).getType())) {
                if ("follow".equals(type) || "hotlist".equals(type)) {
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                } else if (currentFragment instanceof BaseFragment && (((BaseFragment) currentFragment).getType().equals("follow") || ((BaseFragment) currentFragment).getType().equals("hotlist"))) {
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                } else {
                    if (skip) {
                        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                    } else if (!"chatmy".equals(type) && !"find".equals(type) && !"feed".equals(type)) {
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                }
            }
            // Set before the commit so that report and later checks during the transaction already
            // see the new page.
            currentFragment = fragment;
            if (!fragment.isAdded()) {
                // Video pages are tagged "video", so the tag lookup above finds the shared
                // fragment for both "feed" and "userVideos".
                transaction.add(R.id.fragments, fragment, isVideoPage(type) ? "video" : type);
            }
            // Reselecting a page that is already visible refreshes it instead, but only when it is
            // not a BaseFragment or its stored type equals the requested one. For example, tapping
            // the visible feed tab refreshes the feed, while switching the shared video fragment
            // from userVideos to feed does not.
            if (!fragment.isVisible()) {
                transaction.show(fragment);
            } else {
                if (!(fragment instanceof BaseFragment) || ((BaseFragment) fragment).getType().equals(type)) {
                    if (fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refresh();
                    }
                }
            }
            // Hiding every other visible fragment keeps exactly one page on screen.
            for (Fragment child : fragmentManager.getFragments()) {
                if (child != fragment) {
                    if (child.isVisible()) {
                        transaction.hide(child);
                    }
                }
            }
            // commitNow runs the transaction before returning, so setType, onEvent and the
            // visibility checks below see the new state. Allowing state loss lets the switch go
            // through even after the activity's state has been saved.
            transaction.commitNowAllowingStateLoss();
            // The type and params are delivered after the commit, so the fragment is attached and
            // visible when onEvent runs.
            if (fragment instanceof BaseFragment) {
                BaseFragment bf = ((BaseFragment) fragment);
                bf.setType(type);
                bf.onEvent(param0, param1, param2);
            }
            // The shared video fragment is a sub-page for anything but "feed", such as
            // "userVideos", unless recommendations are disabled. In that case it is never a
            // sub-page.
            if (fragment == getVideoFragment()) {
                if (isDisableRecommend()) {
                    videoFragment.setSubPage(false);
                } else {
                    videoFragment.setSubPage(!type.equals("feed"));
                }
            }

            // The TT video fragment's report fragment is removed while that page is current and
            // shown again whenever another page is.
            if (fragment == getTtVideoFragment()) {
                ttVideoFragment.removeReportFragment();
            } else {
                if (ttVideoFragment != null) {
                    ttVideoFragment.showReportFragment();
                }
            }

            // A button is highlighted when its tag equals the type. The "video" button is also
            // highlighted for any feed-like page or for "disableRecommendVideo". For example,
            // showing "profile" highlights the "video" button.
            for (int i = 0; i < count; i++) {
                BottomView button = bottomViews.get(i);
                String bTag = Strings.nullToEmpty((String) button.getTag());
                boolean isVisible = false;
                if (type.equals(bTag) || (bTag.equals("video") && isFeedLikePage(type)) || (bTag.equals("video") && TextUtils.equals(type, "disableRecommendVideo"))) {
                    isVisible = true;
                } else {
                    isVisible = false;
                }
                // A highlighted button is made visible even when its tab was configured as hidden.
                if (isVisible) {
                    button.setVisibility(View.VISIBLE);
                }

                // The find button has three states. If it is highlighted while in back-to-top mode
                // (tint and dot set by the "goto_top" page) and the find fragment exists, tapping
                // resets the button and scrolls the list to the top. If it is highlighted with the
                // dot alone, it switches to the back-to-top label. Otherwise it shows its normal
                // label.
                if ("find".equals(bTag)) {
                    if (isVisible && button.tintEnabled && button.dotVisible && findFragment != null) {
                        button.dotVisible = false;
                        button.tintEnabled = false;
                        button.setText("发现");
                        button.setIconImage(R.mipmap.tab_ic_chat_find_select, R.mipmap.tab_ic_chat_find);
                        findFragment.scrollCurrentToTop();
                    } else if (isVisible && button.dotVisible) {
                        button.setText("回顶部");
                        button.tintEnabled = true;
                    } else {
                        button.setText("发现");
                        button.tintEnabled = false;
                    }
                }

                // Selected buttons get state 0. The unselected state is 2 in the duoduo version
                // and 1 otherwise.
                if (AppServer.isDuoduoVersion()) {
                    button.updateSelection(isVisible ? 0 : 2, isVisible);
                } else {
                    button.updateSelection(isVisible ? 0 : 1, isVisible);
                }
            }

            // These pages take the whole screen, so the bottom bar and divider are hidden while
            // they show.
            if (type.equals("user_home") || type.equals("followlist") || type.equals("duoduo_video")) {
                mainBottomLayout.setVisibility(View.GONE);
                mainBottomDivider.setVisibility(View.GONE);
            } else {
                mainBottomLayout.setVisibility(View.VISIBLE);
                mainBottomDivider.setVisibility(View.VISIBLE);

                // chatmy and find use a white bar; every other page uses the dark bar.
                if (type.equals("chatmy") || type.equals("find")) {
                    mainBottomLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    mainBottomDivider.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    mainBottomLayout.setBackgroundColor(Color.parseColor("#FF202020"));
                    mainBottomDivider.setBackgroundColor(Color.parseColor("#FF202020"));
                }
            }

            // Only these three tabs are remembered as the place onClose falls back to in the
            // duoduo version.
            if (type.equals("mychat") || type.equals("chatmy") || type.equals("find")) {
                lastTabType = type;
            }

            // 设置FrameLayout的margin
            FrameLayout frameLayout = findViewById(R.id.fragments);

            // Fresh params on each switch reset any margin left by the previous page. The web
            // fragment gets a 55dp bottom margin, and ttlive gets 32dp at the top and 55dp at the
            // bottom.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (currentFragment == webFragment) {
                // 底部留出空间放toolbar
                layoutParams.bottomMargin = ScreenUtils.dp2px(this, 55.0F);
            }
            if (type.equals("ttlive")) {
                layoutParams.topMargin = ScreenUtils.dp2px(this, 32.0F);
                layoutParams.bottomMargin = ScreenUtils.dp2px(this, 55.0F);
            }
            frameLayout.setLayoutParams(layoutParams);

            // A HideEvent is posted after every successful switch.
            EventBus.getDefault().post(new HideEvent());
            return true;
        }

        return false;
    }

    // 得到某个tab配置
    public final AppServerBackend.Config.ItemV2 findTabItem(String type) {
        if (tabs == null) {
            return null;
        }

        for (AppServerBackend.Config.ItemV2 item : tabs) {
            if (item.type.equals(type)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Creates one equal-width button per tab with a recognised type. Tabs of unknown type are
     * skipped entirely. Default icon is tab_ic_chat_find, which is what "find" keeps. "game" and
     * "games" are renamed "games" and fall through to the game icon, and "mychat" falls through to
     * the sns icon. After the loop, tabMode 1 opens "find" and any other mode opens "video".
     */
    public final void buildBottomTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            AppServerBackend.Config.ItemV2 tab = tabs.get(i);
            BottomView button = new BottomView(this);

            int tintId = R.mipmap.tab_ic_chat_find;
            switch (tab.type) {
                case "game":
                case "games":
                    tab.type = "games";
                case "xianwan":
                case "cmgame":
                    tintId = R.mipmap.game;
                    break;
                case "chatmy":
                    if (AppServer.isDuoduoVersion()) {
                        button.setIconResources(R.drawable.selectprofile, R.drawable.profile);
                    }
                    tintId = R.drawable.profile;
                    break;
                case "mychat":
                    if (AppServer.isDuoduoVersion()) {
                        button.setIconResources(R.mipmap.selectsns, R.mipmap.sns);
                    }
                case "sns":
                    tintId = R.mipmap.sns;
                    break;
                case "withdraw":
                case "my":
                    tintId = R.mipmap.my;
                    break;
                case "ttlive":
                case "longVideo":
                    tintId = R.mipmap.video;
                    break;
                case "ttnews":
                    tintId = R.mipmap.news;
                    break;
                case "contacts":
                case "book":
                case "novel":
                    tintId = R.mipmap.book2;
                    break;
                case "create_room":
                    if (AppServer.isDuoduoVersion()) {
                        button.setIconResources(R.mipmap.selectadd, R.mipmap.add);
                    }
                    tintId = R.mipmap.add;
                    break;
                case "buy":
                    tintId = R.mipmap.buy_white;
                    break;
                case "flu":
                    tintId = R.mipmap.flu;
                    break;
                case "gua":
                case "lucky":
                    tintId = R.mipmap.draw_white;
                    break;
                case "find":
                    button.setIconResources(R.mipmap.tab_ic_chat_find_select, R.mipmap.tab_ic_chat_find);
                    break;
                case "video":
                    tintId = R.mipmap.video_white;
                    break;
                default:
                    // 未知类型的tab不显示
                    continue;
            }
            // setTabName runs with the chosen icon id before the button is added and tagged.
            button.setTabName(tab.name, tintId);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0F;
            mainBottomLayout.addView(button, layoutParams);
            // The tag holds the possibly renamed type, which onBottomTabClick and selectFragment's
            // highlighting both read.
            button.setTag(tab.type);
            bottomViews.add(button);
            // A hidden tab still gets a click listener and an entry in bottomViews, so
            // selectFragment can reveal it later when it becomes highlighted.
            if (tab.hide) {
                button.setVisibility(View.GONE);
            }
            button.setOnClickListener(v -> onBottomTabClick(v));
        }

        if (AppServer.getConfig(this).tabMode == 1) {
            selectFragment("find", false, null, null, null);
        } else {
            selectFragment("video", false, null, null, null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns when the config has no banner id. Otherwise any previous banner view is detached and
     * destroyed first, so only one exists. The new one is sized to the container's current pixel
     * width and height and kept invisible until onBannerLoaded.
     */
    public void showBannerAd() {
        String bannerId = AppServer.getConfig(this).bannerAd;
        if (Strings.isNullOrEmpty(bannerId)) {
            return;
        }

        if (bannerAdView != null) {
            ViewGroup viewParent = (ViewGroup) bannerAdView.getParent();
            if (viewParent != null) {
                viewParent.removeView(bannerAdView);
            }
            bannerAdView.destroy();
            bannerAdView = null;
        }

        bannerAdView = new ATBannerView(this);
        bannerAdView.setPlacementId(bannerId);
        FrameLayout adContainer = bannerView.findViewById(R.id.ad_container);
        adContainer.removeAllViews();

        // These are the container's laid-out size at this moment; a container not yet laid out
        // gives 0 by 0.
        int width = adContainer.getWidth();
        int height = adContainer.getHeight();
        bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        adContainer.addView(bannerAdView);
        bannerAdView.setVisibility(View.INVISIBLE);
        bannerAdView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerShow(ATAdInfo entity) {
                report("onBannerShow", "BannerAd", ImmutableMap.of("info", Strings.nullToEmpty(entity.toString())));
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                report("onBannerClose", "BannerAd", ImmutableMap.of("info", Strings.nullToEmpty(entity.toString())));
                bannerView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {

            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                report("onBannerClicked", "BannerAd", ImmutableMap.of("info", Strings.nullToEmpty(entity.toString())));
            }

            @Override
            public void onBannerLoaded() {
                report("onBannerLoaded", "BannerAd", null);
                bannerAdView.setVisibility(View.VISIBLE);
                // bannerAdDuration is in seconds and slideIn receives milliseconds. For example, a
                // duration of 5 gives 5000.
                bannerView.slideIn(AppServer.getConfig(getApplicationContext()).bannerAdDuration * 1000);
            }

            @Override
            public void onBannerFailed(AdError adError) {
                report("onBannerFailed", "BannerAd", ImmutableMap.of("error", Strings.nullToEmpty(adError.getDesc())));
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }
        });

        bannerAdView.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = true;
        // The bundle is cleared before super, so no fragments are restored from saved state and
        // every creation starts with an empty container. onSaveInstanceState also clears the
        // bundle.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // tabs is filled here even before the config is marked loaded, so findTabItem can work
        // before onConfigGot arrives.
        tabs = new ArrayList<>(AppServer.getConfig(this).tabsV2);
        fragmentManager = getSupportFragmentManager();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        pushPayload = getIntent().getStringExtra("push");
        pushId = getIntent().getStringExtra("pushid");
        ksvId = getIntent().getStringExtra("ksvid");
        setContentView(R.layout.activity_main_v2);

        // Must run after setContentView and before the header buttons are used below, because the
        // @BindView fields are null until binding.
        ButterKnife.bind(this);
        followBtn.setSelected(false);
        feedBtn.setSelected(true);
        findBtn.setSelected(false);
        hotBtn.setSelected(true);
        hotlistBtn.setSelected(false);
        // The hot-list button starts hidden in the layout and is shown only when the stored
        // hot-list mode is non-zero.
        if (DeviceInfo.getHotListMode(this) != 0) {
            hotlistBtn.setVisibility(View.VISIBLE);
        }
        // The header has two button groups. followBtn with feedBtn toggle between "follow" and
        // "feed". findBtn, hotBtn and hotlistBtn select among "follow", "feed" and "hotlist".
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followBtn.setSelected(true);
                feedBtn.setSelected(false);
                selectFragment("follow", false, null, null, null);
            }
        });
        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followBtn.setSelected(false);
                feedBtn.setSelected(true);
                selectFragment("feed", false, null, null, null);
            }
        });
        findBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBtn.setSelected(true);
                hotBtn.setSelected(false);
                hotlistBtn.setSelected(false);
                selectFragment("follow", false, null, null, null);
            }
        });
        hotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBtn.setSelected(false);
                hotBtn.setSelected(true);
                hotlistBtn.setSelected(false);
                selectFragment("feed", false, null, null, null);
            }
        });
        hotlistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findBtn.setSelected(false);
                hotBtn.setSelected(false);
                hotlistBtn.setSelected(true);
                selectFragment("hotlist", false, null, null, null);
            }
        });
        myBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                EventBus.getDefault().post(new GotoPageEvent("profile"));
            }
        });
        searchBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Searching without login starts the WeChat login instead of posting the page.
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                } else {
                    EventBus.getDefault().post(new GotoPageEvent("search"));
                }
            }
        });
        addVideoBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                } else {
                    EventBus.getDefault().post(new GotoPageEvent("uploadVideo"));
                }
            }
        });
        // Visibility is decided once at creation from ttliveInited and enableTTLive. No shown code
        // changes it later.
        if (Application.get().ttliveInited && AppServer.getConfig(this).enableTTLive) {
            liveBtn.setVisibility(View.VISIBLE);
        } else {
            liveBtn.setVisibility(View.GONE);
        }
        liveBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                EventBus.getDefault().post(new GotoPageEvent("ttlive"));
            }
        });

        // Logged-out users get this initialisation from onLoginFlowFinished after they log in.
        if (AppServer.hasBaseLogged()) {
            initSecurityDevice();
        }
        loadTabs();

        WindowUtil.prepareWindow(this);

        uiHandler = new Handler();

        // A throwaway WebView supplies the default user agent string and is destroyed straight
        // after.
        WebView webView = new WebView(this);
        DeviceInfo.setUserAgent(webView.getSettings().getUserAgentString());
        webView.destroy();

        DeviceInfo.init(this);

        if (AppServer.isDuoduoVersion()) {
            transferee = Transferee.getDefault(this);
        }

        launchTime = TimeUtils.now();
        // Starts the banner polling loop. onDestroy removes it together with all other uiHandler
        // callbacks.
        uiHandler.postDelayed(() -> scheduleBannerAds(), 1000);
    }

    /**
     * Re-posts itself one second ahead before any check, so the loop keeps running after an early
     * return, except in the duoduo version, where it stops for good. The checks require a visible
     * window, bannerAdStart seconds since launchTime, no selected item of type 2 in the video
     * page, bannerAdTime seconds since the last banner, and a touch within the last 60 seconds.
     * For example, with start 30 and time 120, banners appear no earlier than 30 seconds after
     * launch and at least 120 seconds apart.
     */
    public final void scheduleBannerAds() {
        if (AppServer.isDuoduoVersion()) {
            return;
        }

        uiHandler.postDelayed(() -> scheduleBannerAds(), 1000);

        if (getWindow().getDecorView().getVisibility() != View.VISIBLE) {
            return;
        }
        if (TimeUtils.now() < launchTime + AppServer.getConfig(this).bannerAdStart * 1000) {
            return;
        }

        if (currentFragment instanceof VideoFragment) {
            VideoFragment vf = (VideoFragment) currentFragment;
            if (vf.videoMainView != null && vf.videoMainView.getSelectItemType() == 2) {
                return;
            }
        }

        if (TimeUtils.now() < lastBannerShowTime + AppServer.getConfig(this).bannerAdTime * 1000) {
            return;
        }

        // 太久没有操作则不显示
        if (TimeUtils.now() >= getLastTouchTime() + 60 * 1000) {
            return;
        }

        showBannerAd();
        // The timestamp is taken after requesting the ad, so a failed load still waits a full
        // bannerAdTime before the next try.
        lastBannerShowTime = TimeUtils.now();
    }

    /**
     * Logs under the current fragment's class name, or the activity's when no page is shown yet.
     * Duration is the time since pageStartTime.
     */
    @Override
    public void report(String action, String label, Map<String, String> extra) {
        Class<?> cls = currentFragment != null ? currentFragment.getClass() : getClass();
        Reporter.addLog(cls.getName(), this.referrer, pageStartTime, TimeUtils.now() - pageStartTime, action, label, extra);
    }

    @Override
    public void onDestroy() {
        // Removing every uiHandler callback stops the banner loop and any popup still waiting from
        // onClientMessage.
        uiHandler.removeCallbacksAndMessages(null);
        // Logs are uploaded before the request is cancelled and before super tears down the
        // activity.
        Reporter.upload();

        if (taskRewardCall != null) {
            taskRewardCall.cancel();
        }

        if (AppServer.isDuoduoVersion() && transferee != null) {
            transferee.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Retries the OAID lookup on every resume until a value is stored.
        refreshOaid();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Back handling stops at the first visible fragment in the manager's list. A KeyDownHandler
     * may consume the key. A feed-like BaseFragment with a non-empty back stack pops through
     * onClose. Otherwise the exit sequence runs. Any exception is printed and the key counts as
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 如果有Fragment可见,调用该处理
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null) {
                        for (Fragment fragment : fragments) {
                            if (fragment.isVisible()) {
                                if (fragment instanceof KeyDownHandler) {
                                    if (((KeyDownHandler) fragment).onKeyDown(keyCode, event)) {
                                        return true;
                                    }
                                } else if (fragment instanceof BaseFragment) {
                                    if (isFeedLikePage(((BaseFragment) fragment).getType())) {
                                        if (backStack.size() > 0) {
                                            onClose((BaseFragment) fragment);
                                            return true;
                                        }
                                    }
                                }
                                // Only the first visible fragment is considered; any others
                                // visible at the same time are not asked.
                                break;
                            }
                        }
                    }
                }
                // The first press shows a toast, and a second press within 2000 ms continues. For
                // example, presses at 0 and 1500 ms continue to exit, while a second press at 2500
                // ms shows the toast again.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.show(this, "再按一次退出");
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                }
                // Users flagged as new in MMKV who have not clicked withdraw get a dialog instead
                // of exiting. Its second button exits, its default button opens withdraw, and the
                // close button only dismisses it.
                if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("isNew", 0) != 0
                        && MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("withdrawClicked", 0) == 0) {
                    CustomDialog.show(this, R.layout.dialog_common, new CustomDialog.OnBindView() {
                        @Override
                        public void onBind(final CustomDialog dialog, View container) {
                            container.findViewById(R.id.second_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.doDismiss();
                                    finishAllActivities();
                                }
                            });
                            container.findViewById(R.id.default_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.doDismiss();
                                    gotoPage(new GotoPageEvent("withdraw"));
                                }
                            });
                            container.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.doDismiss();
                                }
                            });
                        }
                    });
                    return true;
                }

                finishAllActivities();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // When a KouLing key exists and the clipboard is empty, the key is placed on the clipboard
        // as the app goes to the background. A clipboard that already holds text is left alone,
        // and any failure is printed and ignored.
        String key = AppServer.getKouLingKey();
        if (!Strings.isNullOrEmpty(key)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = clipboard.getText();
                if (text == null || Strings.isNullOrEmpty(text.toString())) {
                    ClipData clip = ClipData.newPlainText("", key);
                    clipboard.setPrimaryClip(clip);
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        // Logs are uploaded on every stop, not only on destroy.
        Reporter.upload();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConfigGot(ConfigUpdatedEvent msg) {
        // Removing the sticky event stops it being delivered again when this or another subscriber
        // registers later.
        EventBus.getDefault().removeStickyEvent(msg);

        // 刷新标签
        configLoaded = true;
        // The flag is set first, because loadTabs does nothing without it.
        loadTabs();

        if (!AppServer.hasBaseLogged()) {
            // Device login runs when the config allows it. On Android M and later it also needs
            // storage permission already granted; below M it runs directly.
            if (AppServer.getConfig(this).loginWithDevice) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        loginWithDevice();
                    }
                } else {
                    loginWithDevice();
                }
            } else if (!loginInProgress) {
                AppConfig.autoLogin.booleanValue();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onClientMessage(ChatNoticeEvent event) {
        // Returns without removing the sticky event when this activity is not on top, so the
        // notice stays pending for the next registration.
        if (!isTopShowing()) {
            return;
        }

        EventBus.getDefault().removeStickyEvent(event);

        if (event.delay == 0) {
            showPopupMessage(event);
        } else {
            // event.delay is in milliseconds; onDestroy drops the pending post with all other
            // uiHandler callbacks.
            uiHandler.postDelayed(() -> showPopupDelayed(event), event.delay);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadTasksMessage(ReloadTasksEvent event) {
        throw null;
    }

    // 覆写 BaseActivity的
    @Override
    public void onMessageEvent(LoginEvent msg) {
        super.onMessageEvent(msg);
        // After the base class has handled the login, a successful login logs the user's
        // cmGameAccount, with null logged as empty.
        if (msg.isSuccess()) {
            Logger.d("restoreCmGameAccount:" + Strings.nullToEmpty(msg.user.cmGameAccount));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowSplashActivity(ShowSplashAdEvent e) {
        // Removed before starting, so the splash is started once per posted event.
        EventBus.getDefault().removeStickyEvent(e);
        Intent intent = new Intent(this, SplashActivity.class);
        // 标记哪里发起的
        intent.putExtra("from_main", true);
        startActivity(intent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requireLogin(LoginRequiredEvent event) {
        // Unlike onClientMessage, the event is removed before the top check, so a login request
        // that arrives while another screen is on top is dropped.
        EventBus.getDefault().removeStickyEvent(event);
        if (!isTopShowing()) {
            return;
        }
        if (event.silent) {
            loginWithWechatSilent();
        } else {
            loginWithWechat();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // File URIs prefer the compressed path, then the cropped path, then the original path.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                ArrayList<Uri> list = new ArrayList<>();
                for (LocalMedia media : selectList) {
                    if (media.isCompressed()) {
                        list.add(Uri.parse("file://" + media.getCompressPath()));
                    } else if (media.isCut()) {
                        list.add(Uri.parse("file://" + media.getCutPath()));
                    } else {
                        list.add(Uri.parse("file://" + media.getPath()));
                    }
                }

                if (selectList.size() != 0) {
                    list.toArray(new Uri[selectList.size()]);
                }
            }
        } else if (resultCode == 1001) {
            try {
                if (findFragment != null) {
                    findFragment.prependIntentItem(data);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in a fixed order. "video" starts TTVideoActivity before the finishing check.
     * ttlive requires login. Special pages ("goto_top", invite code, "message", "xianwan") are
     * handled next. Then selectFragment tries a fragment, and only if it returns false does the
     * activity chain below run.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gotoPage(GotoPageEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if ("video".equals(event.getPage())) {
            startActivity(new Intent(this, TTVideoActivity.class));
            return;
        }

        if ("ttlive".equals(event.getPage()) && !AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent(false));
            return;
        }

        // 如果当前Activity closing 则不做处理
        if (isFinishing() || isDestroyed()) {
            return;
        }

        report(event.getPage(), "GotoPageMessage", null);

        // "buy" is renamed before any further handling, so everything after this point sees
        // "taobao_temai".
        if ("buy".equals(event.getPage())) {
            event = new GotoPageEvent("taobao_temai");
        }

        // Puts the find button into back-to-top mode without switching pages. selectFragment reads
        // these flags on the next find selection.
        if ("goto_top".equals(event.getPage())) {
            for (int i = 0; i < bottomViews.size(); i++) {
                BottomView button = bottomViews.get(i);
                String bTag = Strings.nullToEmpty((String) button.getTag());
                if (bTag.equals("find")) {
                    button.dotVisible = true;
                    button.tintEnabled = true;
                    button.setText("回顶部");
                    button.setIconImage(R.mipmap.tab_ic_backtop, R.mipmap.tab_ic_chat_find);
                    break;
                }
            }
            return;
        }

        if ("input_invite_code".equals(event.getPage())) {
            new BindInviteCodeDialog(this, "");
            return;
        }

        // One CommentDialog is reused, with param0 as target id and param1 as target type. The
        // cached comments are cleared only when the target differs from the one last shown.
        if ("message".equals(event.getPage())) {
            if (commentDialog == null) {
                commentDialog = new CommentDialog();
            }

            commentDialog.targetId = (String) event.getParam0();
            commentDialog.targetType = (String) event.getParam1();

            if (commentTargetId != null && !commentTargetId.equals(commentDialog.targetId)) {
                commentTargetId = commentDialog.targetId;
                if (commentDialog.comments != null) {
                    commentDialog.comments.clear();
                }
            }

            commentDialog.show(getSupportFragmentManager(), "comment");
            return;
        }

        // The game list opens first, then the specific advert when param0 is non-empty, so that
        // advert is opened on top of the list.
        if ("xianwan".equals(event.getPage())) {
            openGameAd("");
            if (!Strings.isNullOrEmpty((String) event.getParam0())) {
                openGameAd((String) event.getParam0());
            }
            return;
        }

        // Only pages that selectFragment cannot show reach the activity chain below.
        if (selectFragment(event.getPage(), false, event.getParam0(), event.getParam1(), event.getParam2())) {
            return;
        }

        if ("xianwan".equals(event.getPage())) {
            selectFragment("xianwan", false, "", "", "");
            if (!Strings.isNullOrEmpty((String) event.getParam0())) {
                openGameAd((String) event.getParam0());
            }
        } else if ("duoyou".equals(event.getPage())) {
            // 不做处理
        } else if ("withdraw".equals(event.getPage())) {
            if (AppServer.hasBaseLogged()) {
                MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                // The MMKV flag "useWithdrawV3" chooses which withdraw screen opens; without login
                // a login request is posted instead.
                if (kv.getBoolean("useWithdrawV3", false)) {
                    startActivity(new Intent(this, ChatDoWithdrawV3Activity.class));
                } else {
                    startActivity(new Intent(this, ChatWithdrawActivity.class));
                }
            } else {
                EventBus.getDefault().post(new LoginRequiredEvent());
            }
        } else if ("news".equals(event.getPage())) {
            Intent intent = new Intent(this, WebviewActivityPlus.class);
            intent.putExtra("url", (String) event.getParam0());
            intent.putExtra("title", "新闻");
            startActivity(intent);
        } else if ("withdrawV2".equals(event.getPage())) {
            startActivity(new Intent(this, ImmediatelyWithdrawActivity.class));
        } else if ("web".equals(event.getPage())) {
            Intent intent = new Intent(this, WebviewActivityPlus.class);
            intent.putExtra("url", (String) event.getParam0());
            intent.putExtra("title", (String) event.getParam1());
            startActivity(intent);
        } else if ("games".equals(event.getPage())) {
            startActivity(new Intent(this, GameCenterActivity.class));
        } else if ("search".equals(event.getPage())) {
            startActivity(new Intent(this, SearchTasksActivity.class));
        } else if ("wxread".equals(event.getPage())) {
            openMiniProgram((String) event.getParam0(), (String) event.getParam1());
        } else if ("webread".equals(event.getPage())) {
            Intent intent = new Intent(this, SearchTaskWebActivity.class);
            // param1 must hold WebReadConfig JSON; its fields become intent extras.
            WebReadConfig config = new Gson().fromJson((String) event.getParam1(), WebReadConfig.class);
            intent.putExtra("url", config.url);
            intent.putExtra("note", config.note);
            intent.putExtra("title", config.title);
            intent.putExtra("interval", config.interval);
            startActivity(intent);
        } else if ("yuwan".equals(event.getPage())) {
            // 不做处理
        } else if ("uploadVideo".equals(event.getPage())) {
            // The result arrives in onVideoPermissionResult.
            requestOnePermission(getPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE), this::onVideoPermissionResult);
        } else if ("badge".equals(event.getPage())) {
            startActivity(new Intent(this, BadgeActivity.class));
        } else if ("wechat".equals(event.getPage())) {
            // Copies the link to the clipboard first, then opens the app through its launcher
            // component. Without an installed app it returns after copying.
            String link = (String) event.getParam0();
            if (!Strings.isNullOrEmpty(link)) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(link, link);
                    clipboard.setPrimaryClip(clip);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            PackageManager packageManager = getPackageManager();
            Intent weChatLauncherIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            if (weChatLauncherIntent == null) {
                // 未安装微信
                return;
            }

            Intent wechat = new Intent(Intent.ACTION_MAIN);
            wechat.addCategory(Intent.CATEGORY_LAUNCHER);
            wechat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wechat.setComponent(weChatLauncherIntent.getComponent());

            startActivity(wechat);
        } else if ("jukan".equals(event.getPage())) {
            // 不做处理
        } else if ("bindmobile".equals(event.getPage())) {
            startActivity(new Intent(this, BindMobileActivity.class));
        } else if ("walk".equals(event.getPage())) {
            startActivity(new Intent(this, WalkActivity.class));
        } else if ("push".equals(event.getPage())) {
            // "push" opens this app's system details settings page, built from the "package:" URI
            // of its own package name.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } else if ("live".equals(event.getPage())) {
            // 不做处理
        } else if ("shanhu".equals(event.getPage())) {
            openShanhu((String) event.getParam0(), (String) event.getParam1());
        } else if ("shanhu2".equals(event.getPage())) {
            openShanhu2((String) event.getParam0(), (String) event.getParam1());
        } else if ("ttlive".equals(event.getPage())) {
            // 不做处理
        } else if ("share_wx".equals(event.getPage())) {
            String link = (String) event.getParam0();
            shareToWechat(link);
        } else if ("voiceAd".equals(event.getPage())) {
            // 不做处理
        } else if ("chat".equals(event.getPage())) {
            Intent intent = new Intent(this, ChatRoomActivity.class);
            intent.putExtra("type", (String) event.getParam0());
            intent.putExtra("id", (String) event.getParam1());
            startActivity(intent);
        } else if ("user".equals(event.getPage())) {
            Intent intent = new Intent(this, FriendInfoActivity.class);
            intent.putExtra("uid", (String) event.getParam0());
            intent.putExtra("openFromChat", !Strings.isNullOrEmpty((String) event.getParam1()));
            startActivity(intent);
        } else if ("create_room".equals(event.getPage())) {
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new LoginRequiredEvent());
                return;
            }

            Intent intent = new Intent(this, CreateRoomActivity.class);
            intent.putExtra("param0", (String) event.getParam0());
            startActivity(intent);
        } else if ("room_setting".equals(event.getPage())) {
            Intent intent = new Intent(this, RoomSettingActivity.class);
            intent.putExtra("type", (String) event.getParam0());
            intent.putExtra("id", (String) event.getParam1());
            startActivity(intent);
        } else if ("members".equals(event.getPage())) {
            Intent intent = new Intent(this, RoomMembersActivity.class);
            intent.putExtra("type", (String) event.getParam0());
            intent.putExtra("id", (String) event.getParam1());
            startActivity(intent);
        } else if ("my_rooms".equals(event.getPage())) {
            Intent intent = new Intent(this, DSearchRoomsActivity.class);
            intent.putExtra("touid", true);
            startActivity(intent);
        } else if ("search_rooms".equals(event.getPage())) {
            if (AppServer.isDuoduoVersion()) {
                startActivity(new Intent(this, DSearchRoomsActivity.class));
            } else {
                startActivity(new Intent(this, SearchRoomsActivity.class));
            }
        } else if ("login".equals(event.getPage())) {
            loginWithWechat();
        } else if ("edit_profile".equals(event.getPage())) {
            startActivity(new Intent(this, EditProfileActivity.class));
        } else if ("post".equals(event.getPage())) {
            // Started for a result so onActivityResult can add the new post to the find fragment.
            startActivityForResult(new Intent(this, DPostActivity.class), 1001);
        } else if ("setting".equals(event.getPage())) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if ("market".equals(event.getPage())) {
            MarketUtils.openMarket(this);
        }
    }

    public final void openShanhu(String param0, String param1) {

    }

    public final void openShanhu2(String param0, String param1) {
    }

    /**
     * The link goes to the clipboard first, and a clipboard failure does not stop the rest. The
     * app is then started by an explicit launcher component.
     */
    public final void shareToWechat(String link) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", link);
            clipboard.setPrimaryClip(clip);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        report("openWechat", "shareWithWechat", null);

        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Only logs a horizontal fling of more than 50 pixels and reports it as consumed; no
     * navigation happens.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float minDistance = 50;
        if (e1.getX() - e2.getX() > minDistance) {
            Logger.i("onFlingLeft");
            return true;
        } else if (e2.getX() - e1.getX() > minDistance) {
            Logger.i("onFlingRight");
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * One back-stack item: the page type plus the params its fragment returned from newParams.
     * state may be null, and every reader falls back to null params.
     */
    public static class BackStackEntry {
        public String type;
        public BaseFragment.Params state;

        public BackStackEntry(String type, BaseFragment.Params state) {
            this.type = type;
            this.state = state;
        }
    }

    /**
     * Ignores pages that are not feed-like. It pops the top back-stack entry and reopens it with
     * skip true, so the stack is not rewritten on the way back. With an empty stack the duoduo
     * version returns to lastTabType, or "chatmy" by default, and the other version returns to
     * "video".
     */
    @Override
    public void onClose(BaseFragment fragment) {
        if (!isFeedLikePage(fragment.getType())) {
            return;
        }

        // In the duoduo version, closing a page clears the image loader cache and the image
        // viewer.
        if (AppServer.isDuoduoVersion() && transferee != null) {
            GlideImageLoader.with(getApplicationContext()).clearCache();
            transferee.clear();
        }

        if (backStack.size() > 0) {
            int index = backStack.size() - 1;
            BackStackEntry entry = backStack.get(index);
            backStack.remove(index);
            BaseFragment.Params state = entry.state;
            selectFragment(entry.type, true,
                    state != null ? state.payload : null,
                    state != null ? state.tag : null,
                    state != null ? state.extra : null);
        } else {
            if (AppServer.isDuoduoVersion()) {
                if (lastTabType.equals("mychat")) {
                    selectFragment("mychat", true, null, null, null);
                } else if (lastTabType.equals("find")) {
                    selectFragment("find", true, null, null, null);
                } else {
                    selectFragment("chatmy", true, null, null, null);
                }
            } else {
                selectFragment("video", true, null, null, null);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTTLiveInited(TtLiveInitedEvent event) {
        // Removed so the init notice is handled once.
        EventBus.getDefault().removeStickyEvent(event);
        if (AppServer.hasBaseLogged()) {
            AppServer.hasBaseLogged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resetting both times on each start makes the banner wait bannerAdStart seconds after
        // every return to the foreground.
        lastBannerShowTime = 0;
        launchTime = TimeUtils.now();

        // The environment checks and their reports run again on every start.
        checksystemsetting(this);

        if (AppServer.hasBaseLogged()) {
            requestMygoldKouling();
        }

        markLoginChecked();

        final List<ShareDialog.Item> shareMenuItems = new ArrayList<>();
        shareMenuItems.add(new ShareDialog.Item(this, R.mipmap.add_icon, "邮件"));

        // Starts an upgrade check on every start; the two flags are passed as false and true.
        Beta.checkUpgrade(false, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle is cleared before and after super, so no fragment state is saved. Together
        // with the clearing in onCreate, a recreated activity rebuilds its pages from scratch.
        if (outState != null) {
            outState.clear();
        }
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.clear();
        }
    }

    /**
     * Runs after a login completes. It does the work onCreate skipped for logged-out users, then
     * initialises the application's SDKs.
     */
    @Override
    public void onLoginFlowFinished() {
        initSecurityDevice();
        requestMygoldKouling();
        Application.get().initSDKs();
    }

    public void requestMygoldKouling() {
    }
}
