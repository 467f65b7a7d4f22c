// Stand-in for the DP content SDK privacy-settings screen: a plain page; the stand-in SDK
// collects nothing, so there is nothing to switch.
package com.bytedance.sdk.dp.core.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;

public class DPPrivacySettingActivity extends Activity {
    /** Opens the page; does nothing before DPSdk.init. */
    public static void b() {
        if (DPSdk.context == null) {
            return;
        }
        Intent intent = new Intent(DPSdk.context, DPPrivacySettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DPSdk.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("隐私设置\n未收集个人信息");
        setContentView(view);
    }
}
