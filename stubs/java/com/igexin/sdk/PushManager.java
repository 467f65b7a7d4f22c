// Stand-in for the Getui push SDK: answers with a local client id, sends and receives nothing.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** One id per install, kept in the SDK's own preferences. */
    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    public boolean bindAlias(Context context, String alias) {
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean onlyCurrentCid) {
        return true;
    }

    /** 0 = accepted. */
    public int setTag(Context context, Tag[] tags, String sn) {
        return 0;
    }

    public boolean setHwBadgeNum(Context context, int num) {
        return true;
    }
}
