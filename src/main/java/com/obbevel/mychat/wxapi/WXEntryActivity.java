/*
 * Receives the WeChat SDK's callbacks, turns a successful auth response into a backend login, and
 * reports the outcome as a sticky LoginEvent on EventBus. onCreate first forces the launch
 * intent's extras to unparcel, then creates the API handle and passes the intent to handleIntent,
 * which calls back into onReq or onResp. onResp logs mini-program launch results and exchanges an
 * auth code for a token and uid stored through AppServer, then sends the push client id to the
 * backend. onResp ends by calling finish(), so the activity is already closing when the login call
 * returns.
 */
package com.obbevel.mychat.wxapi;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.collect.ImmutableMap;
import com.igexin.sdk.PushManager;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.PushServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;



public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created anew in each onCreate and used only to dispatch the incoming intent to this handler.
     */
    public IWXAPI wxApi;

    /**
     * Accepts a null intent and then does nothing; the extras passed on may also be null, which
     * markUnparcelSafe handles.
     */
    public final void unparcelFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        markUnparcelSafe(intent.getExtras());
    }

    /**
     * The key carries the current time, so each call adds a new entry rather than overwriting one;
     * a Throwable raised while the bundle unpacks is printed and swallowed, so onCreate carries
     * on.
     */
    public final void markUnparcelSafe(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Writing to the bundle forces it to unparcel its extras here, where failures are caught.
        try {
            bundle.putString("unparcel_" + System.currentTimeMillis(), "just_safe_unparcel");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before handleIntent reads the same intent, so the extras are unpacked first, inside
        // markUnparcelSafe's try block.
        unparcelFromIntent(getIntent());
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * Incoming requests are ignored, and since only onResp calls finish(), the activity is not
     * closed on this path.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The cast relies on this type check; nullToEmpty keeps nulls out of ImmutableMap.of,
        // which rejects null values.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            final WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            Reporter.addLog("WXEntryActivity", "", 0, 0, "WXLaunchMiniProgram", "onResp", ImmutableMap.of(
                    "errCode", Integer.toString(resp.errCode),
                    "errStr", Strings.nullToEmpty(resp.errStr),
                    "extMsg", Strings.nullToEmpty(resp.extMsg)));
        }
        if (baseResp instanceof SendAuth.Resp) {
            // Zero means success; any other code is logged with its number and posted as a failed
            // LoginEvent with no toast.
            if (baseResp.errCode == 0) {
                Reporter.addLog("WXEntryActivity", "", 0, 0, "onResp", "success", null);
                SendAuth.Resp r = (SendAuth.Resp) baseResp;
                String code = r.code;

                // The one-time auth code is sent together with the configured version and the
                // current forceRelogin flag.
                Call<UsersServiceBackend.LoginResponse> call = ApiClient.getInstance().create(UsersServiceBackend.class).loginWithWechat(
                        new UsersServiceBackend.LoginRequest(code, AppServer.getConfig(this).goldVer, AppServer.forceRelogin, "YOUR_WX_APP_ID"));
                // Cleared right after the request is built, so the flag goes out with only this
                // one login attempt.
                AppServer.forceRelogin = false;
                // enqueue returns at once, so finish() below runs before either callback; the
                // callbacks still use this activity as the Context for the toast and the push
                // client id.
                call.enqueue(new Callback<UsersServiceBackend.LoginResponse>() {
                    @Override
                    public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                        // A body with success false hands on a failed LoginEvent without a toast.
                        // An error status or an empty body shows a toast and hands on a failed
                        // LoginEvent with no response.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().success) {
                                String uid = response.body().uid;
                                // Token and uid are stored before the sticky LoginEvent is posted,
                                // so subscribers reacting to the event can already read them from
                                // AppServer.
                                AppServer.setToken(response.body().token);
                                AppServer.setUid(uid);

                                MobclickAgent.onProfileSignIn(response.body().uid);
                                if (AppServer.getConfig(AppServer.getApp()).enableYuwan) {
                                    if (Application.get().yuwanInited) {
                                    }
                                }
                                // Posted sticky, so a subscriber that registers after this point
                                // still receives the most recent LoginEvent.
                                EventBus.getDefault().postSticky(new LoginEvent(true, response.body()));

                                PushServiceBackend.UpdateCidReq req = new PushServiceBackend.UpdateCidReq();
                                req.cid = PushManager.getInstance().getClientid(WXEntryActivity.this);
                                // A null or empty client id skips both the local save and the
                                // upload; the upload's outcome is ignored either way.
                                if (!Strings.isNullOrEmpty(req.cid)) {
                                    // Multi-process mode lets the app's other processes read the
                                    // same pushcid key.
                                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("pushcid", req.cid).commit();
                                    ApiClient.getInstance().create(PushServiceBackend.class).updateCid(req).enqueue(new Callback<Void>() {
                                        @Override
                                        public void onFailure(Call<Void> call, Throwable throwable) {

                                        }

                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {

                                        }
                                    });
                                }


                                Logger.d("login ok");
                            } else {
                                EventBus.getDefault().postSticky(new LoginEvent(false, response.body()));
                            }
                        } else {
                            Logger.e("login failed 1,%s", response.message());
                            EventBus.getDefault().postSticky(new LoginEvent(false, null));
                            ToastUtils.show(WXEntryActivity.this, "微信登录失败：" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable throwable) {
                        // Network or conversion failure: as with an error status, a failed event
                        // with no body is posted and the exception message is shown.
                        Logger.e(throwable, "login failed 2");
                        EventBus.getDefault().postSticky(new LoginEvent(false, null));
                        ToastUtils.show(WXEntryActivity.this, "微信登录失败：" + throwable.getLocalizedMessage());
                    }
                });
            } else {
                Reporter.addLog("WXEntryActivity", "", 0, 0, "onResp", "failed", ImmutableMap.of(
                        "error", Integer.toString(baseResp.errCode)));
                EventBus.getDefault().postSticky(new LoginEvent(false, null));
            }
        }
        // Reached for every response type, including ones that neither branch above handles.
        finish();
    }
}
