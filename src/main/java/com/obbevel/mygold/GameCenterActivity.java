package com.obbevel.mygold;

import android.os.Bundle;
import android.widget.TextView;

import com.obbevel.duoduo.R;

/**
 * The game center as its own screen, for the "games" page when it is not a tab.
 */
public class GameCenterActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_frame);
        ((TextView) findViewById(R.id.title)).setText("游戏中心");
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new GameCenterFragment()).commit();
        }
    }
}
