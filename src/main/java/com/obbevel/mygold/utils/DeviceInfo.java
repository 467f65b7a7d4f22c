/*
 * Gathers device, network, app and user identifiers into the parameter map sent with reports. It
 * also holds manufacturer checks and helpers for a small id file on external storage. IMEI, IMSI,
 * Android id and device code return empty until the MMKV int privacyAgreed is non-zero. After that
 * they are cached in the multi-process MMKV store, so the DeviceConfig lookup runs only while the
 * cached value is empty. The install UUID is kept both in the file .mygold/id.sys and in the
 * preference key_uuid; getUuid reads them in that order and writes both when both are empty.
 */
package com.obbevel.mygold.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import app.core.common.util.PrefUtils;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.common.TimeUtils;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Empty until setUserAgent runs; getReportParams sends whatever value is stored at that
     * moment.
     */
    public static String userAgent = "";

    public static void saveOaid(Context context, String oaid) {
        // A null oaid is stored as an empty string.
        PrefUtils.put(context, "key_oaid", nullToEmpty(oaid));
    }

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static void ensureIdFile(Context context)
    {
        // getUuid may already create id.sys itself. The write below only runs when the file
        // contents fail the Strings.isNullOrEmpty check.
        String uuid = getUuid(context);
        String config = readConfigFile("id.sys");
        if (Strings.isNullOrEmpty(config)) {
            writeConfigFile("id.sys", uuid);
        }
    }

    public static void writeConfigFile(String fileName, String content) {
        try
        {
            // The .mygold folder sits at the root of external storage, and mkdir creates only that
            // one level. A failed open or write is logged and swallowed, so the caller gets no
            // error.
            String basePath = Environment.getExternalStorageDirectory() + "/.mygold";
            String filePath = basePath + "/" + fileName;
            File file = new File(basePath);
            if (!file.exists())
            {
                file.mkdir();
            }

            // false means overwrite, so the file holds only the latest content.
            FileOutputStream fout = new FileOutputStream(filePath,false);
            byte [] bytes = content.getBytes();
            fout.write(bytes);
            fout.flush();
            fout.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.d("DeviceInfo:writeConfigToFileFailed");
        }
    }

    public static boolean isPushEnabled(Context context) {
        // -1 means no choice has been made yet. On the first call, nextInt(10) below 5 (0 to 4
        // against 5 to 9, even odds) picks 0, otherwise 1, and the choice is committed. Every
        // later call, in any process, returns the same answer.
        int pushInt = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("enablePush", -1);
        if (pushInt == -1)
        {
            Random r = new Random();
            pushInt = r.nextInt(10) < 5 ? 0 : 1;
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("enablePush", pushInt).commit();
        }
        return pushInt==1;
    }

    /**
     * Builds the map from the getters below. Before the privacy agreement, the gated ones add
     * empty strings for device, id, imei, imsi, oaid and carrier, and unknown for net.
     */
    public static HashMap<String, String> getReportParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("os", "android");
        params.put("device", nullToEmpty(getDeviceCode(context)));
        params.put("id", nullToEmpty(getAndroidId(context)));
        params.put("gtcid", nullToEmpty(AppServer.getGtcid()));
        params.put("gycuid", nullToEmpty(AppServer.getGycuid()));
        params.put("uuid", nullToEmpty(getUuid(context)));
        params.put("uuid2", nullToEmpty(getUuid2(context)));
        params.put("ver", nullToEmpty("3.0.7.211222"));
        params.put("os-ver", nullToEmpty(Build.VERSION.RELEASE));
        params.put("mode", nullToEmpty(Build.MODEL));
        params.put("manu", nullToEmpty(Build.MANUFACTURER));
        params.put("os-code", String.valueOf(Build.VERSION.SDK_INT));
        params.put("brand", nullToEmpty(Build.BRAND));
        params.put("carrier", nullToEmpty(getCarrier(context)));
        params.put("w", Integer.toString(ScreenUtils.getScreenWidth(context)));
        params.put("h", Integer.toString(ScreenUtils.getScreenHeight(context)));
        params.put("channel", getChannel(context));
        params.put("net", nullToEmpty(getNetworkType(context).getStr()));
        params.put("clock", Long.toString(TimeUtils.getClock()));
        params.put("imsi", getImsi(context));
        params.put("oaid", getOaid(context));
        params.put("density", getDensity(context));
        params.put("ua", getUserAgent(context));
        params.put("imei", getImei(context));

        // cuid reads auth_uid straight from MMKV; it is empty when nothing is stored.
        params.put("cuid", MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("auth_uid", ""));
        params.put("pkg", "com.obbevel.duoduo");
        // The first call here may make and persist the random push choice.
        params.put("push",isPushEnabled(context)?"1":"0");
        // Sent as a number, 0 when privacy_showed was never stored.
        params.put("pshowed",String.valueOf(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacy_showed",0)));

        // Follows the system notification setting for this app and is sent as 1 or 0.
        boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (isNotificationEnabled)
        {
            params.put("notification","1");
        }
        else
        {
            params.put("notification","0");
        }

        return params;
    }


    public static String getDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // A density of 2.75, for example, is sent as the string "2.75".
        return "" + density;
    }

    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        // Before agreement nothing is read or cached, so the first call after agreement does the
        // real lookup.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed",0)==0)
        {
            return "";
        }
        String imei = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("key_imei", "");
        // An empty cached value triggers a new lookup on every call, so a device that yields no
        // IMEI is asked again each time.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceConfig.getImei(context);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_imei", imei);
        }
        return nullToEmpty(imei);
    }

    public static String getImsi(Context context) {
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed",0)==0)
        {
            return "";
        }
        // The key is spelled key_Imsi. MMKV keys are case-sensitive, so any other reader must use
        // this exact spelling.
        String imsi = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("key_Imsi", "");
        if (!TextUtils.isEmpty(imsi)) {
            return nullToEmpty(imsi);
        }
        imsi = DeviceConfig.getImsi(context);
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_Imsi", imsi);
        return nullToEmpty(imsi);
    }

    public static String getAndroidId(Context context) {
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed",0)==0)
        {
            return "";
        }
        String androidId = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("key_androidId", "");
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceConfig.getAndroidId(context);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_androidId", androidId);
        }
        return nullToEmpty(androidId);
    }

    public static String getChannel(Context context) {
        return getAppChannel(context);
    }


    /**
     * Returns the stored OAID, or an empty string before the privacy agreement.
     */
    public static String getOaid(Context context) {
        Log.i("DeviceInfo","getOaid privacyAgreed: " + MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("privacyAgreed", 0)   );
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) == 0) {
            return "";
        }
        return PrefUtils.get(context, "key_oaid", "");
    }

    /**
     * Always returns 0, and getHotListMode forwards that value.
     */
    public static int getDefaultValue(Context context) {
        return 0;
    }

    // The hot-list tab stays hidden while this is 0.
    public static int getHotListMode(Context context) {
        return getDefaultValue(context);
    }

    // Which video content the server config picked (ksvideo: 1 and 2 name the two SDKs, else none).
    public static int getVideoContent(Context context) {
        // Not gated on the privacy agreement; it reads the ksvideo field of the server config.
        return AppServer.getConfig(context).ksvideo;
    }

    // Called once the main screen is up: makes sure the device id file exists.
    public static void init(Activity activity) {
        ensureIdFile(activity);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceCode(Context context) {
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed",0)==0)
        {
            return "";
        }
        String deviceCode = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("key_deviceCode", "");
        if (TextUtils.isEmpty(deviceCode)) {
            // Cached the same way as IMEI: it is looked up again only while the stored value is
            // empty.
            deviceCode = DeviceConfig.getDeviceId(context);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_deviceCode", deviceCode);
        }
        return nullToEmpty(deviceCode);
    }

    /**
     * Maps an IMSI to an operator label by prefix. TYPE_UNKNOWN has a null prefix list, so
     * isOperatorType is false for it and getCarrier never picks it.
     */
    public enum OperatorType {
        TYPE_UNKNOWN("", null),
        TYPE_MOBILE("mobile", new String[]{
                "46000", "46002", "46004", "46007"}),
        TYPE_TELECOM("telecom", new String[]{
                "46003", "46005", "46011"}),
        TYPE_CUGSM("unicom", new String[]{
                "46001", "46006", "46009"});

        private String mName;
        private String[] mOperatorIds;

        OperatorType(String name, String[] operatorIds) {
            mName = name;
            mOperatorIds = operatorIds;
        }

        public String getStr() {
            return mName;
        }

        public boolean isOperatorType(String imsi) {
            if (TextUtils.isEmpty(imsi)) {
                return false;
            }
            if (mOperatorIds == null || mOperatorIds.length == 0) {
                return false;
            }
            for (int i = 0; i < mOperatorIds.length; i++) {
                // Prefix match: an IMSI that begins with any listed code matches, and the first
                // hit returns.
                if (imsi.startsWith(mOperatorIds[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The str values are what the report sends under net.
     */
    public enum NetworkType {
        TYPE_UNKNOWN("unknown"),
        TYPE_WIFI("wifi"),
        TYPE_2G("2g"),
        TYPE_3G("3g"),
        TYPE_4G("4g");

        private String str = "";

        NetworkType(String str) {
            this.str = str;
        }

        public String getStr() {
            return this.str;
        }
    }

    /**
     * Returns unknown before agreement, when there is no connectivity manager, or when there is no
     * available active network. Wi-Fi is returned at once. Other networks are classed only while
     * connected or connecting.
     */
    public static NetworkType getNetworkType(Context context) {
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed",0)==0)
        {
            return NetworkType.TYPE_UNKNOWN;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return NetworkType.TYPE_UNKNOWN;
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable()) {
            return NetworkType.TYPE_UNKNOWN;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return NetworkType.TYPE_WIFI;
        else {
            NetworkInfo.State mobile = netInfo.getState();
            String subTypeName = netInfo.getSubtypeName();

            if (mobile == null) {
                return NetworkType.TYPE_UNKNOWN;
            }

            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                // A subtype name containing LTE, in any case, counts as 4G before the numeric
                // subtype is checked.
                if (!TextUtils.isEmpty(subTypeName) && subTypeName.toUpperCase().contains("LTE"))
                    return NetworkType.TYPE_4G;
                switch (netInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NetworkType.TYPE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.TYPE_4G;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.TYPE_2G;
                    default:
                        // Subtypes not listed above fall back to their name. For example, a
                        // subtype named wcdma counts as 3G; anything else falls through to
                        // unknown.
                        if ("TD-SCDMA".equalsIgnoreCase(subTypeName)
                                || "WCDMA".equalsIgnoreCase(subTypeName)
                                || "CDMA2000".equalsIgnoreCase(subTypeName))
                            return NetworkType.TYPE_3G;
                }
            }
        }
        // Reached by networks that are not Wi-Fi and are neither connected nor connecting, or
        // whose subtype matched nothing.
        return NetworkType.TYPE_UNKNOWN;
    }

    public static String getAppChannel(Context context) {
        // APP_CHANNEL from the manifest meta-data, or empty when it is missing.
        return nullToEmpty(getMetaData(context, "APP_CHANNEL"));
    }

    /**
     * Returns null when the key is absent from the bundle. Returns an empty string when the lookup
     * throws, including when the app has no meta-data bundle and metaData is null.
     */
    public static String getMetaData(Context context, String key) {
        String result = null;
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }



    public static String getCarrier(Context context) {
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed",0)==0) {
            return "";
        }
        String imsi = getImsi(context);
        // After agreement, an empty IMSI gives unknown; before agreement the result is empty.
        if (TextUtils.isEmpty(imsi))
            return "unknown";
        OperatorType[] types = OperatorType.values();
        for (OperatorType type : types) {
            if (type != null && type.isOperatorType(imsi)) {
                return type.getStr();
            }
        }
        return "unknown";
    }

    public static String getUuid(Context context) {
        // A fresh id is made on every call but used only when neither the file nor the preference
        // holds one. Dropping the hyphens leaves 32 hex characters.
        String uuid = UUID.randomUUID().toString().replace("-","");
        String uuidInFile = readConfigFile("id.sys");
        // The file is read first; the preference is the fallback when the file is missing, empty
        // or unreadable.
        if (TextUtils.isEmpty(uuidInFile))
        {
            uuidInFile = PrefUtils.get(context, "key_uuid", "");
        }
        if (TextUtils.isEmpty(uuidInFile)) {
            // Both stores are written, so later calls return this same id.
            writeConfigFile("id.sys",uuid);
            PrefUtils.put(context, "key_uuid", uuid);
            return uuid;
        }
        // When only the file has an id, the preference is not filled in from it.
        return Strings.nullToEmpty(uuidInFile);
    }

    /**
     * A snapshot of getUuid taken the first time "key_uuid2" fails Strings.isNullOrEmpty. After that it stays fixed
     * even if id.sys changes.
     */
    public static String getUuid2(Context context) {
        String uuid = PrefUtils.get(context, "key_uuid2", "");
        if (Strings.isNullOrEmpty(uuid)) {
            uuid = getUuid(context);
            PrefUtils.put(context, "key_uuid2", uuid);
        }
        return Strings.nullToEmpty(uuid);
    }

    public static String getUserAgent(Context context) {
        return userAgent;
    }

    public static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // Case-sensitive: only the uppercase marker in Build.DISPLAY matches.
        return !TextUtils.isEmpty(display) && display.contains("FLYME");
    }

    public static boolean isHuaweiOrHonor() {
        String manufacturer = Build.MANUFACTURER;
        return "HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Checks Build.BRAND, unlike the Build.MANUFACTURER checks around it; isVivo does the same.
     */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }


    /**
     * 读取文件配置
     */
    public static String readConfigFile(String configFileName)
    {
        String result = null;
        // The same folder that writeConfigFile uses.
        String configFile = Environment.getExternalStorageDirectory() + "/.mygold/" + configFileName;
        try {
            File file = new File(configFile);
            // A missing file gives null rather than empty; ensureIdFile and getUuid treat both as
            // absent.
            if (!file.exists()) {
                return null;
            }
            FileInputStream fin = new FileInputStream(file);
            // The buffer size comes from available(), capped at 4096 bytes, so a longer file is
            // cut at that length.
            int length = Math.min(fin.available(), 4096);
            byte[]  buffer = new byte[length];
            fin.read(buffer);
            fin.close();
            // Decoded as UTF-8. Any exception before this line leaves result null.
            result = new String(buffer,"UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.d("DeviceInfo:readConfigFromFileFailed");
        }
        return result;
    }
}
