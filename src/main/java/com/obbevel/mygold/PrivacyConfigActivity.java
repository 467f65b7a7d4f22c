package com.obbevel.mygold;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obbevel.duoduo.R;
import com.tencent.mmkv.MMKV;

/**
 * Privacy settings: personalised recommendations ("disable_recommend", read by the main screen's
 * feed) and the limited mode ("privacy_showed" = 1, under which AppServer.getConfig turns off
 * silent downloads and the third-party content entries).
 */
public class PrivacyConfigActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_privacy_config);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);

        SwitchCompat recommend = findViewById(R.id.recommend);
        recommend.setChecked(!kv.getBoolean("disable_recommend", false));
        recommend.setOnCheckedChangeListener((b, checked) -> {
            report("recommend", checked ? "on" : "off", null);
            kv.putBoolean("disable_recommend", !checked).commit();
        });

        SwitchCompat limited = findViewById(R.id.limited);
        limited.setChecked(kv.getInt("privacy_showed", 0) == 1);
        limited.setOnCheckedChangeListener((b, checked) -> {
            report("limited", checked ? "on" : "off", null);
            kv.putInt("privacy_showed", checked ? 1 : 0).commit();
        });
    }
}
