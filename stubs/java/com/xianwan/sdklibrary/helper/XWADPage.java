// Stand-in for the Xianwan game-wall launcher: opens the local wall page.
package com.xianwan.sdklibrary.helper;

import android.content.Intent;

import com.xianwan.sdklibrary.page.XWADActivity;

public final class XWADPage {
    /** Does nothing before XWAdSdk.init. */
    public static void jumpToAD(XWADPageConfig config) {
        if (XWAdSdk.context == null) {
            return;
        }
        Intent intent = new Intent(XWAdSdk.context, XWADActivity.class);
        intent.putExtra(XWADActivity.EXTRA_TITLE, config.title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XWAdSdk.context.startActivity(intent);
    }
}
