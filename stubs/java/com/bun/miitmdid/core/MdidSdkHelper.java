// Stand-in for the MSA (MIIT) device-id SDK: answers at once with this install's OAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public final class MdidSdkHelper {
    /** Returns 0 (no error), as the SDK does when the call was accepted. */
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences("msa_stub", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        String id = oaid;
        listener.OnSupport(true, () -> id);
        return 0;
    }
}
