/*
 * Shows a full-screen translucent screen with a login button and two links to policy web pages.
 * Each click is reported through report() before it is handled. The login button starts a silent
 * login and closes the screen.
 */
package com.obbevel.mygold;

import butterknife.internal.DebouncingOnClickListener;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.obbevel.duoduo.R;


public class RedPacketActivity extends BaseActivity {
    public long rewardAmount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the base setup runs.
        statusBarEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so older devices get just the
        // full-screen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so one
        // tap reports and logs in once.
        findViewById(R.id.withDrawLayout).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("loginWechat", "click", null);
                // finish() runs right after the login call starts, so this screen does not wait
                // for the result.
                loginWithWechatSilent();
                finish();
            }
        });

        findViewById(R.id.user_policy).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("click", "userpolicy", null);
                // Both policy links open PrivacyWebActivity and pass the page address in the "url"
                // extra.
                Intent intent = new Intent(RedPacketActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.app-docs.example/html/user-policy.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(RedPacketActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.app-docs.example/html/privacy-policy.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();


    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
