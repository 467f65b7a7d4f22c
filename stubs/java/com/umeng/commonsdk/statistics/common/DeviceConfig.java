// Stand-in for Umeng's device-id helpers: the Android id where a device id is asked for; IMEI,
// IMSI and MAC are not readable by apps, so they come back empty.
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

public final class DeviceConfig {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceIdForGeneral(Context context) {
        return getAndroidId(context);
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getMac(Context context) {
        return "";
    }
}
