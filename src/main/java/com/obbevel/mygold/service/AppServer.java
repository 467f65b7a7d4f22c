/*
 * Keeps the app's shared runtime state in static fields and in multi-process MMKV storage: the
 * remote configuration, the login token, user and push identifiers, and a queue of actions waiting
 * for a login. initConfig fetches the configuration once per process, caches and persists it, and
 * then publishes it exactly once through postConfigMessage, either on the server's reply or after
 * a three-second fallback. getConfig serves the in-memory copy, then the persisted JSON, then
 * built-in defaults. setToken and updateGtuid both lead to updatePushTokenToServer, so the push id
 * reaches the server whichever arrives second. Utility methods also build encrypted device-id URLs
 * and start a video picker.
 */
package com.obbevel.mygold.service;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.ads.topon.support.TopOnHelper;
import com.app.core.event.ConfigUpdatedEvent;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ImageEngines;
import app.core.common.util.PrefUtils;
import com.obbevel.mygold.common.TimeUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.orhanobut.logger.Logger;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.UploadVideoActivity;
import com.obbevel.mygold.utils.DeviceInfo;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppServer {
    /**
     * MMKV key under which the last configuration received from the server is stored as Gson JSON
     * and read back by getConfigImpl on the next start.
     */
    public static final String configKey = "appConfig27com.obbevel.duoduo";
    private static Application app;
    /**
     * Held only in memory, so it is lost when the process ends; setKouLingKey also copies it to
     * the clipboard.
     */
    private static String kouLingKey;
    /**
     * Process-wide cached configuration; once set, getConfigImpl returns it without reading
     * storage again, and getConfig's privacy overrides change this same object.
     */
    private static AppServerBackend.Config config;
    /**
     * Makes initConfig run once per process.
     */
    public static boolean initCalled;
    /**
     * Makes postConfigMessage publish once, whether the timer, a failure or a response calls it
     * first.
     */
    public static boolean handled;
    public static boolean bComDialogShow;
    public static boolean forceRelogin;

    /**
     * Returns the Base64 text of the ciphertext, or an empty string if any cipher step throws.
     * Base64.DEFAULT adds line breaks, which callers such as getBaiduCpuWebUrl escape with
     * Uri.encode.
     */
    public static String encryptData(byte[] data, PublicKey pubKey) {
        try {
            Cipher mCipher;
            mCipher = Cipher.getInstance("RSA");
            mCipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return Base64.encodeToString(mCipher.doFinal(data), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Application getApp() {
        return app;
    }

    public static void setApp(Application app) {
        AppServer.app = app;
    }

    public static boolean isDuoduoVersion() {
        return app.getPackageName().equals("com.obbevel.duoduo");
    }
    public static boolean isNogoldVersion() {
        return app.getPackageName().equals("com.obbevel.mygold.tiny");
    }

    public static boolean isTinyVersion() {
        return app.getPackageName().equals("com.obbevel.mygold.tiny");
    }

    public static int getTabMode() {
        // Reads the static cache directly, so getConfig or a successful initConfig response must
        // have filled it first.
        return config.tabMode;
    }

    /**
     * Expects Base64 text of an X.509 SubjectPublicKeyInfo RSA key and throws
     * GeneralSecurityException if the bytes do not parse.
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws GeneralSecurityException {
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Adding 0x100 forces exactly three hex digits so that substring(1) keeps a zero-padded pair:
     * byte 0x0a gives 10+256=266, "10a", then "0a"; byte -1 gives 255+256=511, "1ff", then "ff".
     */
    private static String convertByteToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Produces 32 lowercase hex characters from the string's bytes in the platform default
     * charset, or an empty string if MD5 is unavailable.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            return convertByteToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * url1 must already carry a query string, because the three parameters are appended with '&'
     * and never '?'.
     */
    public static String getBaiduCpuWebUrl(Context context, String url1) {
        String imei = DeviceInfo.getDeviceCode(context);
        String imeiMd5 = md5(imei);
        String androidid = DeviceInfo.getAndroidId(context);

        // Device identifiers are RSA-encrypted before being appended to the URL
        try {
            String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvz5XO+wDhxUaIDOtrp72\nfUeIfTYXUSkZXNbA0REQzFGXPFqeMvKEOacgixdfeb/1jWif6dE2pzX1kwMAaOCe\nnIjP9MSw8ZRgR3bZmRq8IuiBPDLI68tFDE6jpA8WjTlcaSkBy06iPtPckAT3LQiP\nFQroz4Dsoxnrw1QFO82QyWoFfUhGZjj895BQSjfjJjZajOoEY6GBtcRmI30XlVUw\nMJT9JAqf8GjyvoOMDR3Tjp226UepBIF/NhJKMrW3M5a0SHWo6r+KiAuG6pSVCHPX\ndP6MaQ/6W2W62wxRqrf24hi407qyKOu4MiEAPbEP3UjdIV3AW1nADjUzg2nxSjRF\nKQIDAQAB\n";
            PublicKey pubKey = loadPublicKey(publicKey);
            imei = Uri.encode(encryptData(imei.getBytes(), pubKey));
            imeiMd5 = Uri.encode(encryptData(imeiMd5.getBytes(), pubKey));
            androidid = Uri.encode(encryptData(androidid.getBytes(), pubKey));
        } catch (GeneralSecurityException e) {
        }

        return url1 + "&im=" + imei + "&imMd5=" + imeiMd5  + "&aid=" + androidid;
    }

    /**
     * push adds at the head and poll removes from the head, so queued actions run last-in,
     * first-out.
     */
    private static LinkedList<Runnable> waitingList = new LinkedList<>();

    /**
     * When the stored privacy_showed flag equals 1, five features are switched off on the shared
     * cached object, so the change also holds for later getConfigImpl callers.
     */
    public static AppServerBackend.Config getConfig(Context context) {
        AppServerBackend.Config config = getConfigImpl(context);
        if (config != null) {
            int showed = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacy_showed", 0);
            if (showed == 1) {
                config.silentDownload = false;
                config.enableOneway = false;
                config.enableJukan = false;
                config.enableLive = false;
                config.enableYuemeng = false;
            }
        }
        return config;
    }

    /**
     * Tries three sources in order: the static cache, the JSON persisted under configKey, and
     * hard-coded defaults. A parse error in the stored JSON falls through to the defaults, and
     * whichever result is produced is cached.
     */
    public static AppServerBackend.Config getConfigImpl(Context context) {
        if (config != null) {
            return config;
        }

        String configJson = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString(configKey, null);
        if (configJson != null) {
            try {
                config = new Gson().fromJson(configJson, AppServerBackend.Config.class);
                return config;
            } catch (JsonSyntaxException e) {
            }
        }

        config = new AppServerBackend.Config();
        // The default uid of "0" matches the value initConfig blanks out in a server reply.
        config.uid = "0";
        config.feedAdIntervalCount = 4;
        config.feedAdIntervalTime = 60;
        config.enableShanhu = true;
        config.ttSplashAd = "";
        config.pushid = "";
        config.tabsV2 = new ArrayList<>();
        config.loginWithDevice = false;

        {
            AppServerBackend.Config.ItemV2 tab = new AppServerBackend.Config.ItemV2();
            tab.name = "信息";
            tab.type = "mychat";
            tab.icon = "";
            tab.hide = false;
            config.tabsV2.add(tab);
        }
        {
            AppServerBackend.Config.ItemV2 tab = new AppServerBackend.Config.ItemV2();
            tab.name = "钱包";
            tab.url = "";
            tab.type = "withdraw";
            tab.icon = "";
            config.tabsV2.add(tab);
        }

        config.toponRewardAdCode = "";
        config.toponFeedAdCode = "";
        config.toponFeedV2AdCode = "";
        config.toponMap = new HashMap<>();
        config.toponMap.put("days", "0");
        config.toponMap.put("enableGdt", "1");

        config.wxIds = new LinkedList<>();
        {
            AppServerBackend.Config.WxItem item = new AppServerBackend.Config.WxItem();
            item.id = "YOUR_WX_APP_ID";
            item.pkg = "com.tencent.mobileqq";
            config.wxIds.add(item);
        }
        return config;
    }

    /**
     * Drains the whole queue on the calling thread; an action queued while the drain runs is also
     * run before it returns.
     */
    private static void handleWaitingList() {
        while (true) {
            Runnable runnable = waitingList.poll();
            if (runnable == null) {
                break;
            }
            runnable.run();
        }
    }

    /**
     * Queued actions run only when setToken later stores a non-empty token.
     */
    public void waitLoginThen(Runnable runnable) {
        if (hasBaseLogged()) {
            runnable.run();
        } else {
            waitingList.push(runnable);
        }
    }

    /**
     * Any later call returns at once, even if the first request failed, so no configuration is
     * fetched again in this process.
     */
    public static void initConfig() {
        if (initCalled) {
            return;
        }
        initCalled = true;

        // A Handler built with no arguments uses the calling thread's Looper, so this method must
        // be called from a thread that has one, normally the main thread. The delayed call
        // publishes cached or default config if the network is slow.
        new Handler().postDelayed(() -> postConfigMessage(), 3000);

        AppServerBackend backend = ApiClient.getInstance().create(AppServerBackend.class);
        Call<AppServerBackend.Config> call = backend.getConfig();
        call.enqueue(new Callback<AppServerBackend.Config>() {
            @Override
            public void onFailure(Call<AppServerBackend.Config> call, Throwable t) {
                Logger.e("initConfig failed %s", t.getMessage());
                postConfigMessage();
            }

            @Override
            public void onResponse(Call<AppServerBackend.Config> call, Response<AppServerBackend.Config> response) {
                if (response.isSuccessful()) {
                    AppServer.config = response.body();
                    // A uid of "0" is turned into an empty string before setUid stores it.
                    if ("0".equals(AppServer.config.uid)) {
                        AppServer.config.uid = "";
                    }

                    setUid(config.uid);
                    // commit writes the reply so the next cold start's getConfigImpl can use it
                    // before the network answers.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                            .putString(configKey, new Gson().toJson(config)).commit();

                    try {
                        String rq = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gttag", "");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                        String curRq = format.format(new Date());
                        // The yyyyMMdd stamp makes the tags go out at most once per calendar day.
                        // One tag is chosen by ksvideo (1 gives "ksv3", 2 gives "ttv3", any other
                        // value gives "nv"), and the second tag is the eight-digit date itself.
                        if (!rq.equals(curRq)) {
                            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gttag", curRq);
                            Tag[] mtags = new Tag[2];
                            Tag tag1 = new Tag();
                            Tag tag2 = new Tag();
                            if (config.ksvideo == 1) {
                                tag1.setName("ksv3");
                            } else if (config.ksvideo == 2) {
                                tag1.setName("ttv3");
                            } else {
                                tag1.setName("nv");
                            }
                            tag2.setName(curRq);
                            mtags[0] = tag1;
                            mtags[1] = tag2;
                            PushManager.getInstance().setTag(getApp(), mtags, String.valueOf(System.currentTimeMillis()));
                        }
                    } catch (Exception e) {
                    }
                    // The empty catch above keeps a push-tag failure from skipping SDK start-up.
                    Application.get().initSDKs();

                } else {
                    Logger.e("initConfig failed %s", response.message());
                }

                // This call does nothing if the three-second timer already published. The newer
                // config still sits in the cache but is not published again.
                postConfigMessage();
            }
        });
    }

    public static boolean isCommentDialogShowing() {
        return bComDialogShow;
    }

    public static void setCommentDialog(boolean bShow) {
        bComDialogShow = bShow;
    }

    private static void postConfigMessage() {
        if (!handled) {
            handled = true;

            // Calls getConfig and not the cache, so the privacy overrides are in place before the
            // config is logged and sent on.
            AppServerBackend.Config config = getConfig(app);
            Reporter.addLog("Application", "", 0L, TimeUtils.now(), "initConfig", "", ImmutableMap.of("config", new Gson().toJson(config)));

            Map<String, Object> toponMap = config.toponMap;
            if (toponMap != null) {
                TopOnHelper.setToponMap(toponMap);
            }
            // The event is sticky, so subscribers that register after the config is ready still
            // receive it.
            EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
        }
    }

    public static String getPushID() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushid", "");
    }

    public static void setPushID(String pushid) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("pushid", pushid).commit();
    }

    public static boolean getPush() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("auth_push", false);
    }

    public static void setPush(boolean auth) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("auth_push", auth).commit();
    }

    /**
     * MMKV is checked first; the PrefUtils copy is read only when MMKV holds no token or an empty
     * one.
     */
    public static String getToken() {
        String token = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_token", "");
        if (Strings.isNullOrEmpty(token)) {
            token = PrefUtils.get(getApp().getApplicationContext(), "auth_token", "");
        }
        return token;
    }

    public static void setToken(String auth) {
        // The token is written to both stores so that either lookup in getToken finds it; the
        // stored push id is then re-sent under the new login, and actions waiting for a login run.
        PrefUtils.put(getApp().getApplicationContext(), "auth_token", auth);
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("auth_token", auth).commit();
        updatePushTokenToServer();
        if (hasBaseLogged()) {
            handleWaitingList();
        }
    }

    public static String getUid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_uid", "");
    }

    public static void setUid(String uid) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("auth_uid", uid).commit();
    }

    public static String getGtcid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gtuid", "");
    }

    public static String getGycuid() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gycuid", "");
    }

    public static String getKouLingKey() {
        return kouLingKey;
    }

    public static void setKouLingKey(Context context, String msg) {
        // A null or empty message still replaces the in-memory key but leaves the clipboard alone.
        kouLingKey = msg;
        if (!Strings.isNullOrEmpty(msg)) {
            try {
                ClipboardManager cmb1 = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The message is used both as the clip's label and as its text.
                ClipData mClipData = ClipData.newPlainText(msg, msg);
                cmb1.setPrimaryClip(mClipData);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Login means only that a non-empty token is stored; the token is not checked with the server.
     */
    public static boolean hasBaseLogged() {
        return !Strings.isNullOrEmpty(getToken());
    }

    public void updateGycuid(String gycuid) {
        // Without a token the id is neither stored nor sent, so a call made before login has no
        // effect.
        if (!hasBaseLogged()) {
            return;
        }
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gycuid", gycuid);
        AppServerBackend backend = ApiClient.getInstance().create(AppServerBackend.class);
        Call<AppServerBackend.Response> call = backend.updateGycuid(new AppServerBackend.Request(gycuid));
        call.enqueue(new Callback<AppServerBackend.Response>() {
            @Override
            public void onFailure(Call<AppServerBackend.Response> call, Throwable t) {
                Logger.e(t, "updateGycuid failed 2");
            }

            @Override
            public void onResponse(Call<AppServerBackend.Response> call, Response<AppServerBackend.Response> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Logger.d("updateGycuid ok", response.message());
                } else {
                    Logger.e("updateGycuid failed 1,%s", response.message());
                }
            }
        });
    }


    public interface InitConfigListener {
        void handleConfig(AppServerBackend.Config config);
    }

    /**
     * Lines are joined without their line breaks. On an IOException the text read so far, possibly
     * empty, is returned.
     */
    static public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            //读取文件内容
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();

    }

    /**
     * 更新当前设备个推标识
     */
    public void updateGtuid(String gtuid) {
        // The id is stored even when not logged in, so setToken's later updatePushTokenToServer
        // call can send it.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putString("gtuid", gtuid);
        if (!hasBaseLogged()) {
            // 稍后执行
            return;
        }
        updatePushTokenToServer();
    }

    private static void updatePushTokenToServer() {
        // A null default tells "never stored" apart from a stored value, and nothing is sent until
        // updateGtuid has run.
        String gtuid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("gtuid", null);
        if (gtuid == null) {
            return;
        }
        PushServiceBackend pushServiceBackend = ApiClient.getInstance().create(PushServiceBackend.class);
        Call<Void> call = pushServiceBackend.updatePushToken(new PushServiceBackend.UpdatePushTokenRequest(gtuid));
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.e("updatePushToken failed 1, %s", response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.e(t, "updatePushToken failed 2");
            }
        });
    }

    /**
     * Lets the user pick a single video, or record one with the camera, up to 610 seconds long.
     * The first pick's path and duration then open UploadVideoActivity; a cancel does nothing.
     */
    public static void selectVideoToUpload(Activity activity) {
        PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(ImageEngines.get())
                .isWithVideoImage(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .queryMaxFileSize(100f)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewVideo(true)
                .isCamera(true)
                .isWeChatStyle(true)
                .videoMaxSecond(600 + 10)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.isEmpty()) {
                            return;
                        }

                        LocalMedia media = result.get(0);
                        String path = media.getPath();
                        long duration = media.getDuration();
                        Intent intent = new Intent(activity, UploadVideoActivity.class);
                        intent.putExtra("video", path);
                        intent.putExtra("duration", duration);
                        activity.startActivity(intent);
                    }


                    @Override
                    public void onCancel() {

                    }
                });
    }
}
