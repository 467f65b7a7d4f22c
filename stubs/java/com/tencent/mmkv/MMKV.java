// Stand-in for Tencent MMKV (a native key-value store): the same calls, kept in SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context appContext;
    private static MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        // A new process (a new app under test) starts from its own store.
        defaultInstance = null;
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static synchronized MMKV defaultMMKV(int mode, String cryptKey) {
        if (appContext == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    // Writes take effect at once, as in MMKV; commit() only reports success.
    public MMKV putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    public MMKV putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return this;
    }

    public MMKV putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return this;
    }

    public MMKV putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return this;
    }

    public boolean commit() {
        return true;
    }

    public boolean encode(String key, int value) {
        putInt(key, value);
        return true;
    }

    public boolean encode(String key, long value) {
        putLong(key, value);
        return true;
    }

    public boolean encode(String key, String value) {
        putString(key, value);
        return true;
    }

    public boolean encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        parcel.recycle();
        return true;
    }

    public int decodeInt(String key, int defValue) {
        return getInt(key, defValue);
    }

    public long decodeLong(String key) {
        return getLong(key, 0);
    }

    public String decodeString(String key, String defValue) {
        return getString(key, defValue);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass, T defValue) {
        String data = getString(key, null);
        if (data == null) return defValue;
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return ((Parcelable.Creator<T>) tClass.getField("CREATOR").get(null)).createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            return defValue;
        } finally {
            parcel.recycle();
        }
    }
}
