package com.obbevel.mygold.utils;

import android.app.Activity;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Reads the device OAID through the MSA SDK.
 */
public final class OaidHelper {
    public interface Listener {
        void onSupplied(IdSupplier supplier);
    }

    /** Loads the SDK; must run before requestOaid. */
    public static void init(Activity activity) {
        JLibrary.InitEntry(activity.getApplicationContext());
    }

    /** The listener gets the supplier when the SDK answers (possibly on another thread). */
    public static void requestOaid(Activity activity, Listener listener) {
        MdidSdkHelper.InitSdk(activity.getApplicationContext(), true, (isSupport, supplier) -> {
            if (supplier != null) {
                listener.onSupplied(supplier);
            }
        });
    }
}
