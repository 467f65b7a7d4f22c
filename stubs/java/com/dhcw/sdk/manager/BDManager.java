// Stand-in for the dhcw (Bianxianmao) ad SDK entry point; no network.
package com.dhcw.sdk.manager;

import android.content.Context;

public class BDManager {
    private static final BDManager INSTANCE = new BDManager();

    public Context context;

    public static BDManager getStance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
    }
}
