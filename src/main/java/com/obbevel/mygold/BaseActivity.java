/*
 * Base activity that screens can extend to share lifecycle logging, login handling, touch-trace
 * capture and a runtime permission chain. Each lifecycle callback, touch release and login step
 * goes through report, which tags the log with the class name, the referring screen passed by
 * startActivity, and the time since the last onStart. Device login and WeChat login both end in a
 * LoginEvent delivered on the main thread to onMessageEvent, which clears loginInProgress and
 * shows the result. The permission chain loops through requestPermissionThenInit,
 * processNextPermission, requestOnePermission and onRequestPermissionsResult, sharing
 * pendingPermissions, permissionCallback and permissionTipsView. A static list of weak references
 * lets finishAllActivities close every live instance.
 */
package com.obbevel.mygold;

import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.ImmutableMap;
import com.igexin.sdk.PushManager;
import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.permission.RequestPermissionModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.common.io.ByteArrayDataOutput;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.orhanobut.logger.Logger;
import app.login.LoginDialog;
import app.common.core.event.AuthFailedEvent;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginEvent;
import app.common.core.util.StatusBarConfig;
import com.obbevel.mygold.utils.WindowUtil;
import com.obbevel.mygold.utils.ToastUtils;
import app.common.core.util.EventBusRegistrar;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.common.TimeUtils;
import app.common.core.ResultCallback;
import app.common.core.util.thread.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one list is shared by all instances of every subclass; weak references let a
     * destroyed activity be collected even if its entry stays, and finishAllActivities skips
     * cleared entries.
     */
    public static ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();

    /**
     * Reset in each onStart, so report durations measure time since the screen last became
     * visible, not since creation.
     */
    public long pageStartTime = TimeUtils.now();
    /**
     * Filled in onCreate from the "refer" extra that startActivity adds; null when the launching
     * intent carried no such extra.
     */
    public String referrer = "";
    public boolean statusBarEnabled = true;
    public LoginDialog loginDialog;
    /**
     * Set in onResume and cleared in onStop rather than onPause, so it stays true while the
     * activity is paused but still visible.
     */
    public boolean foreground;
    public boolean redBonusLoginPending = false;
    /**
     * Set by loginWithDevice and loginWithWechatSilent, and cleared on network failure, on WeChat
     * send failure, or when onMessageEvent receives a LoginEvent.
     */
    public boolean loginInProgress = false;

    /**
     * Finishes every still-referenced instance and then clears the shared list, so the later
     * onDestroy calls of those instances find no entry to remove.
     */
    public void finishAllActivities() {
        for (WeakReference<Activity> reft : activityRefs) {
            Activity activity = reft.get();
            if (null != activity) {
                activity.finish();
            }
        }
        activityRefs.clear();
        report("finishAll","",null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        report("onCreate","",null);

        referrer = getIntent().getStringExtra("refer");
        activityRefs.add(new WeakReference<>(this));
        StatusBarConfig statusBarConfig = new StatusBarConfig.Builder().build();
        // Styling applies only when the default config is enabled and statusBarEnabled is still
        // true; a subclass must set that flag to false before this method runs for styling to be
        // skipped.
        if (statusBarConfig.enabled && statusBarEnabled) {
            WindowUtil.prepareWindow(this);
            WindowUtil.applyBase(this, statusBarConfig.baseValue);
            if (statusBarConfig.primaryStyle) {
                WindowUtil.setMode(this, true);
                WindowUtil.applyPrimary(this, statusBarConfig.barValue);
            } else if (statusBarConfig.secondaryStyle) {
                WindowUtil.applySecondary(this, statusBarConfig.barValue);
            }
            // On API 19 to 22 the translucent status flag is added on top of the helper calls;
            // from API 23 on it is not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        foreground = true;
        report("resume","",null);
    }

    @Override
    public void onPause() {
        super.onPause();
        report("pause","",null);
    }

    @Override
    public void onStart() {
        super.onStart();
        pageStartTime = TimeUtils.now();
        report("start","",null);
        // Registration happens on every onStart while unregistration is only in onDestroy, so the
        // subscriber stays registered across stop and start cycles.
        EventBusRegistrar.register(this);
    }

    @Override
    public void onStop() {
        report("stop","",null);
        foreground = false;
        super.onStop();
    }

    /**
     * True only between onResume and onStop for an activity that is neither finishing nor
     * destroyed.
     */
    public boolean isTopShowing() {
        return foreground && !isDestroyed() && !isFinishing();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        report("restart","",null);
    }

    @Override
    public void onDestroy() {
        EventBusRegistrar.unregister(this);
        // Removes only this instance's entry; the break right after the removal keeps the for-each
        // iterator from advancing over the modified list.
        for (WeakReference reft : activityRefs) {
            if (reft.get() == this) {
                activityRefs.remove(reft);
                break;
            }
        }
        super.onDestroy();
        report("onDestroy","",null);
    }

    @Override
    public void startActivity(Intent intent) {
        // Tags every launched intent with this class's simple name, which the started BaseActivity
        // reads into referrer; the no-animation flag is added for every launch through this
        // overload.
        intent.putExtra("refer", getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
    }

    public void report(String action, String extra, Map<String, String> extras) {
        // Duration is computed at call time, e.g. a report 1500 ms after onStart logs
        // pageStartTime together with 1500.
        Reporter.addLog(getClass().getName(), referrer, pageStartTime, TimeUtils.now() - pageStartTime, action, extra, extras);
    }

    /**
     * Shows the logged-out red-bonus dialog; both the WeChat button and the close button dismiss
     * it and set redBonusLoginPending, and only the WeChat button starts a login.
     */
    public void showRedPackageLogin() {
        //红包在此处弹出
        CustomDialog.show(this, R.layout.dialog_red_bonus_unlogin_new, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                // The checks run in order and the first matching manufacturer test supplies the
                // brand text; when none match, the title falls back to the generic WeChat-user
                // wording. Two of the checks produce the same brand text.
                String title = "";
                if (DeviceInfo.isOppo()) {
                    title = "OPPO";
                } else if (DeviceInfo.isVivo()) {
                    title = "vivo";
                } else if (DeviceInfo.isXiaomi()) {
                    title = "小米";
                } else if (DeviceInfo.isMeizu()) {
                    title = "魅族";
                } else if (DeviceInfo.isSamsung()) {
                    title = "三星";
                } else if (DeviceInfo.isHuaweiOrHonor()) {
                    title = "华为";
                } else if (DeviceInfo.isFlyme()) {
                    title = "魅族";
                }

                final TextView titleView = view.findViewById(R.id.text01);
                if (Strings.isNullOrEmpty(title)) {
                    titleView.setText("恭喜获得微信用户专属");
                } else {
                    titleView.setText("恭喜获得" + title + "用户专属");
                }

                view.findViewById(R.id.textWechat).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View setedView) {
                        dialog.doDismiss();
                        redBonusLoginPending = true;
                        loginWithWechatSilent();
                    }
                });

                view.findViewById(R.id.imgClose).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View setedView) {
                        dialog.doDismiss();
                        redBonusLoginPending = true;
                    }
                });
            }
        });
    }

    /**
     * Success requires a 2xx response, a body and a non-empty token; the token and uid are then
     * stored in AppServer, the push alias is bound, an analytics sign-in is recorded and a sticky
     * LoginEvent is posted. Any other response shows a failure toast, while a network failure only
     * logs, with no toast.
     */
    public void loginWithDevice() {
        loginInProgress = true;
        ApiClient.getInstance().create(UsersServiceBackend.class).loginWithDevice().enqueue(new Callback<UsersServiceBackend.LoginResponse>() {
            @Override
            public void onFailure(Call<UsersServiceBackend.LoginResponse> apiCall, Throwable throwable) {
                loginInProgress = false;
                Logger.e(throwable,"login failed 2");
            }

            @Override
            public void onResponse(Call<UsersServiceBackend.LoginResponse> apiCall, Response<UsersServiceBackend.LoginResponse> apiResponse) {
                if (apiResponse.isSuccessful() && apiResponse.body() != null && !Strings.isNullOrEmpty(apiResponse.body().token)) {
                    String uid = apiResponse.body().uid;
                    AppServer.setToken(apiResponse.body().token);
                    AppServer.setUid(uid);
                    try {
                        // A binding error is caught and logged so that a push service failure does
                        // not stop the login from completing.
                        PushManager.getInstance().bindAlias(getApplicationContext(), uid);
                    } catch (Exception e) {
                        Logger.d("bind push id failed");
                    }

                    MobclickAgent.onProfileSignIn(apiResponse.body().uid);
                    // Posted sticky so that a BaseActivity registering later still receives it;
                    // onMessageEvent removes it on delivery. This activity's own subscriber also
                    // runs, so a success can show a second login toast there.
                    EventBus.getDefault().postSticky(new LoginEvent(true, apiResponse.body()));
                    loginInProgress = false;
                    ToastUtils.show(BaseActivity.this, "登录成功");
                    Logger.d("login ok");
                } else {
                    ToastUtils.show(BaseActivity.this, "登录失败");
                    loginInProgress = false;
                    Logger.e("login failed 1,%s", apiResponse.message());
                }
            }
        });
    }

    /**
     * One sampled touch point: timeOffset in milliseconds since the gesture's down event,
     * coordinates scaled to 0–65535 of the decor view size, and size and pressure scaled to 0–255.
     */
    public static final class TouchRecord {
        public int timeOffset;
        public float scaledX;
        public float scaledY;
        public float touchSize;
        public float touchPressure;
    }

    /**
     * Per-activity buffer of samples since the last ACTION_UP; the history loop trims it to 200
     * entries before each event's current sample is appended.
     */
    public LinkedList<TouchRecord> touchRecodes = new LinkedList<>();

    /**
     * Records every touch event passing through the activity, including batched historical
     * samples, and on ACTION_UP packs the buffer into a report; the event is always passed on to
     * super unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float windowWidth = getWindow().getDecorView().getWidth();
        final float windowHeight = getWindow().getDecorView().getHeight();

        for (int i = 0; i < event.getHistorySize(); ++i) {
            TouchRecord trace = new TouchRecord();
            trace.timeOffset = (int) (event.getHistoricalEventTime(i) - event.getDownTime());
            trace.touchSize = event.getHistoricalSize(i) * 255.0f;
            // Example: x = 540 on a 1080-pixel-wide decor view gives 0.5 × 65535 = 32767.5, later
            // written as 32767.
            trace.scaledX = event.getHistoricalX(i) / windowWidth * 65535.0f;
            trace.scaledY = event.getHistoricalY(i) / windowHeight * 65535.0f;
            trace.touchPressure = event.getHistoricalPressure(i) * 255.0f;
            touchRecodes.addLast(trace);
            if (touchRecodes.size() > 200) touchRecodes.removeFirst();
        }

        TouchRecord trace = new TouchRecord();
        trace.timeOffset = (int) (event.getEventTime() - event.getDownTime());
        //取值0-1之间，可以取到1，然后乘以255，得到0-255的值
        trace.touchSize = event.getSize() * 255.0f;
        trace.scaledX = event.getX() / windowWidth * 65535.0f;
        trace.scaledY = event.getY() / windowHeight * 65535.0f;
        //虚拟触屏版，没有压力数据
        trace.touchPressure = event.getPressure() * 255.0f;
        // When pressure reads zero the size value is reused, so a packed record has zero pressure
        // only if its size is also zero.
        if (trace.touchPressure == 0) trace.touchPressure = trace.touchSize;
        touchRecodes.addLast(trace);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchTime = TimeUtils.now();
            // Packed layout is one leading byte followed by 8 bytes per sample: offset, x and y as
            // 16-bit big-endian values, then size and pressure bytes, so 200 samples give 1 + 1600
            // bytes. writeShort keeps only the low 16 bits, so x = 40000 is cast to -25536 yet
            // stored with the bit pattern of unsigned 40000.
            ByteArrayDataOutput body = ByteStreams.newDataOutput();
            body.writeByte(0x08);
            for (TouchRecord trace0 : touchRecodes) {
                body.writeShort(trace0.timeOffset);
                body.writeShort((short) trace0.scaledX);
                body.writeShort((short) trace0.scaledY);
                body.writeByte((byte) trace0.touchSize);
                body.writeByte((byte) trace0.touchPressure);
            }
            // NO_PADDING and NO_WRAP give a single-line string without trailing '=' characters.
            String data = Base64.encodeToString(body.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
            // Cleared after encoding so the next gesture starts with an empty buffer.
            touchRecodes.clear();
            // Accessibility state stays false if the system service is unavailable.
            boolean acsEnabled = false;
            AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (null != am) {
                acsEnabled = am.isEnabled();
            }
            report("touch", "up", ImmutableMap.of("data", data, "deviceId", Integer.toString(event.getDeviceId()), "acsEnabled", Boolean.toString(acsEnabled)));
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Updated only on ACTION_UP, using the TimeUtils clock; 0 until the first touch release on
     * this instance.
     */
    public long lastTouchTime = 0;

    //最后一次触屏事件的时间戳
    public long getLastTouchTime() {
        return lastTouchTime;
    }

    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread constructing the activity.
     */
    public final Handler handler = new Handler();


    /**
     * Creates the login dialog once and reuses it; its callback starts WeChat authorization only
     * when the reported id is the tv_login view, and the dialog is shown only when not already
     * visible.
     */
    public void loginWithWechat() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog();
            loginDialog.setLoginCallback((type, id) -> {
                if (id == R.id.tv_login) {
                    loginWithWechatSilent();
                }
            });
        }
        if (!loginDialog.isShowing()) {
            loginDialog.showDialog(this);
        }
    }

    /**
     * Empty hook called from onMessageEvent after a successful LoginEvent has been handled.
     */
    public void onLoginFlowFinished() {

    }

    /**
     * Sends a WeChat authorization request with the userinfo scope after saving the app id and
     * package name in WechatSp. If sendReq returns false the flag is cleared and a toast asks the
     * user to install WeChat; otherwise the flag stays set until a LoginEvent arrives.
     */
    public void loginWithWechatSilent() {
        loginInProgress = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        final String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        WechatSp.with(getApplicationContext()).putWxAppIdValue(appId);
        WechatSp.with(getApplicationContext()).putWxAppPkgValue("com.obbevel.duoduo");
        if (!api.sendReq(req)) {
            report("loginWechat", "noinstall",null);
            loginInProgress = false;
            ToastUtils.show(this, "无法打开微信，请先安装微信");
        }
    }

    /**
     * Confirm handler of the account-conflict dialog: sets AppServer.forceRelogin and then starts
     * WeChat login again.
     */
    private boolean onConflictConfirm(BaseDialog baseDialog, View v) {
        AppServer.forceRelogin = true;
        loginWithWechatSilent();
        return false;
    }

    /**
     * Sticky subscriber on the main thread; the event is removed from the sticky store first so it
     * is not redelivered to activities that register afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final LoginEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        loginInProgress = false;
        if (event.isSuccess()) {
            // isNew is saved as 1 or 0 in multi-process MMKV, so other processes of the app can
            // read it.
            MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            mmkv.putInt("isNew", event.response.isNew ? 1 : 0).commit();
            //登录成功弹出领取奖励弹框
            if (!Strings.isNullOrEmpty(event.response.message)) {
                // With a message present, an empty or "0" rmb shows only a toast; any other value
                // opens the reward dialog with "+" and the amount, e.g. rmb "0.3" shows "+0.3".
                if (Strings.isNullOrEmpty(event.response.rmb) || "0".equals(event.response.rmb)) {
                    ToastUtils.show(BaseActivity.this, "登录成功");
                } else {
                    CustomDialog.show(this, R.layout.dialog_new_login_res, new CustomDialog.OnBindView() {
                        @Override
                        public void onBind(final CustomDialog dialog, View view) {
                            TextView textCoin = view.findViewById(R.id.tv_coin);
                            textCoin.setText("+" + event.response.rmb);
                            TextView textSubline = view.findViewById(R.id.message);
                            textSubline.setText(event.response.message);

                            view.findViewById(R.id.close).setOnClickListener(new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    dialog.doDismiss();
                                }
                            });
                            // The claim button dismisses and posts a GotoPageEvent for "withdraw";
                            // the close button above only dismisses.
                            view.findViewById(R.id.coin_get).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.doDismiss();
                                    EventBus.getDefault().post(new GotoPageEvent("withdraw"));
                                }
                            });
                        }
                    });
                }
            }
            onLoginFlowFinished();
        } else {
            // A failed login whose error is "conflict" offers to switch accounts; any other
            // failure with a message shows it in a dialog, and a failure with no response or no
            // message shows nothing.
            if (event.response != null && "conflict".equals(event.response.error)) {
                MessageDialog.show(this, "注意", event.response.message, "确定切换帐号", "取消")
                        .setOnOkButtonClickListener((baseDialog, v) -> onConflictConfirm(baseDialog, v))
                        .setOnCancelButtonClickListener((dialog, v) -> false);
            } else if (event.response != null && event.response.message != null) {
                MessageDialog.show(this, "登录失败", event.response.message, "确定");
            }
        }

    }

    /**
     * Subscribed but empty, so an AuthFailedEvent has no effect in this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthFailedEvent(AuthFailedEvent tokenInvalidEvent) {
    }


    /**
     * Null or nameless models are ignored without a callback. Below API 23 or when already
     * granted, the callback gets true at once; otherwise the tips overlay is shown,
     * permissionCallback is replaced so only the latest request is answered, and the system dialog
     * opens with permissionRequestCode.
     */
    public void requestOnePermission(RequestPermissionModel permissionModel, ResultCallback<Boolean> requestPermissionCallback) {
        if (permissionModel == null || TextUtils.isEmpty(permissionModel.permissionName)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permissionModel.permissionName) != PackageManager.PERMISSION_GRANTED) {
            showPermissionTips(permissionModel);
            ResultCallback<Boolean> oldCallback = permissionCallback;
            if (oldCallback != null) {
                permissionCallback = null;
            }
            permissionCallback = new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    requestPermissionCallback.onResult(result);
                }
            };
            requestPermissions(new String[]{permissionModel.permissionName}, permissionRequestCode);
        } else if (requestPermissionCallback != null) {
            requestPermissionCallback.onResult(true);
        }
    }

    /**
     * Maps three permissions to the overlay's title, description and icon; any other permission
     * gives null.
     */
    public RequestPermissionModel getPermissionModel(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return new RequestPermissionModel(Manifest.permission.READ_PHONE_STATE,
                        "电话权限使用说明",
                        "用于识别设备、安全保障、运营商免流服务等功能",
                        R.mipmap.icon_permission_phone);

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return new RequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "存储空间权限使用说明",
                        "用于内容缓存和文件管理服务",
                        R.mipmap.icon_permission_file);

            case Manifest.permission.ACCESS_FINE_LOCATION:
                return new RequestPermissionModel(Manifest.permission.ACCESS_FINE_LOCATION,
                        "位置权限使用说明",
                        "丰富信息推荐维度",
                        R.mipmap.icon_permission_location);

            default:
                return null;
        }
    }

    public String permissionRequestKey = "key_request_permission";

    /**
     * Runs the startup permission pass at most once per 48 hours. Returns true when nothing needs
     * asking (inside the window, below API 23, or all listed permissions granted) and false once
     * it has started asking, in which case the chain ends by saving the time and calling this
     * method again.
     */
    public boolean requestPermissionThenInit() {
        Map<String, String> extras = new HashMap<>();
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        long lastRequestTime = mmkv.decodeLong(permissionRequestKey);
        long currentTime = System.currentTimeMillis();
        // 48 × 60 × 60 × 1000 = 172,800,000 ms; a stored 0 means no time was saved yet, so the
        // first run always proceeds.
        if (lastRequestTime != 0 && currentTime - lastRequestTime <= 48 * 60 * 60 * 1000) {
            extras.put("timeIn48H", "true");
            extras.put("lastRequestTime", "" + lastRequestTime);
            extras.put("currentTime", "" + currentTime);
            report("requestPermissionThenInit", "request", extras);
            return true;
        }
        extras.put("timeIn48H", "false");
        report("requestPermissionThenInit", "request", extras);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<RequestPermissionModel> permissionList = new ArrayList<>();
            // Only READ_PHONE_STATE is listed, and getPermissionModel returns a non-null model for
            // it.
            permissionList.add(getPermissionModel(Manifest.permission.READ_PHONE_STATE));
            if (pendingPermissions == null) {
                pendingPermissions = new ArrayDeque<>();
            }
            // The queue is emptied before filling so models left from an earlier pass are not
            // asked again.
            if (pendingPermissions.size() > 0) {
                pendingPermissions.clear();
            }

            for (RequestPermissionModel model : permissionList) {
                if (!TextUtils.isEmpty(model.permissionName)
                        && checkSelfPermission(model.permissionName) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.offer(model);
                    // The extras map is shared by both reports, so the reject report also carries
                    // timeIn48H set to false.
                    extras.put("permission", model.permissionName);
                    report("requestPermissionThenInit", "reject", extras);
                }
            }

            if (pendingPermissions.size() > 0) {
                processNextPermission();
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the current time as the last request time, then re-enters requestPermissionThenInit,
     * which now takes the 48-hour branch, reports and returns true without asking again.
     */
    private void saveRequestTimeAndInit() {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        mmkv.encode(permissionRequestKey, System.currentTimeMillis());
        requestPermissionThenInit();
    }

    /**
     * Shared state of the permission chain: the queue of models still to ask, the lazily inflated
     * overlay, the callback for the single outstanding request and the request code used to match
     * results.
     */
    public ArrayDeque<RequestPermissionModel> pendingPermissions;
    public View permissionTipsView;
    public ResultCallback<Boolean> permissionCallback;
    public int permissionRequestCode = 1;

    /**
     * The grant result is ignored, so a denied permission advances the chain exactly like a
     * granted one.
     */
    private void onPermissionGranted(Boolean granted) {
        processNextPermission();
    }

    /**
     * Takes the next model from the queue and requests it, continuing from its callback; when the
     * queue is empty it schedules saveRequestTimeAndInit 10 ms later on the TaskExecutor handler.
     * Requires pendingPermissions to have been created by requestPermissionThenInit.
     */
    public final void processNextPermission() {
        if (pendingPermissions.size() == 0) {
            TaskExecutor.getHandler().postDelayed(() -> {
                saveRequestTimeAndInit();
            }, 10);
            return;
        }
        RequestPermissionModel model = pendingPermissions.poll();
        if (model != null) {
            requestOnePermission(model, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean granted) {
                    onPermissionGranted(granted);
                }
            });
        } else {
            // ArrayDeque holds no nulls, so poll returns null only on an empty queue, and this
            // call then reaches the empty case above.
            processNextPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes only go to super; for this code the overlay is hidden
        // and the callback gets the first result only, since requestOnePermission asks for one
        // permission per request. An empty result array hides the overlay without calling back.
        if (requestCode == permissionRequestCode) {
            if (permissionTipsView != null) {
                permissionTipsView.setVisibility(View.GONE);
            }
            if (grantResults != null && grantResults.length > 0) {
                if (permissionCallback != null) {
                    permissionCallback.onResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    /**
     * The overlay is inflated once and attached full-screen to the decor view only when it has no
     * parent, so repeated calls reuse it and just refill the icon and texts before making it
     * visible.
     */
    public final void showPermissionTips(final RequestPermissionModel model) {
        if (permissionTipsView == null) {
            permissionTipsView = LayoutInflater.from(this).inflate(R.layout.permission_tpis, null);
        }

        ViewGroup contentView = null;
        if (permissionTipsView.getParent() == null) {
            contentView = (ViewGroup) getWindow().getDecorView();
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.addView(permissionTipsView, params);
        }

        LoadImageView topImg =  permissionTipsView.findViewById(R.id.img_1);
        TextView topTitle = permissionTipsView.findViewById(R.id.tv_1_1);
        TextView topSubTitle = permissionTipsView.findViewById(R.id.tv_1_2);
        topImg.setImage(model.imageResourceId);
        topTitle.setText(model.permissionTipsTitle);
        topSubTitle.setText(model.permissionTipsDesc);
        permissionTipsView.setVisibility(View.VISIBLE);
    }
}
