package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbevel.duoduo.R;

import app.realname.RealNameDialog;

/**
 * Binds a mobile number: the real-name form with phone and SMS code (type 3). It opens at once
 * and again from the button; a successful check closes the screen.
 */
public class BindMobileActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_info);
        ((TextView) findViewById(R.id.title)).setText("绑定手机号");
        ((TextView) findViewById(R.id.desc)).setText("根据相关规定，发布内容和提现前需要完成手机号绑定和实名认证");
        TextView button = findViewById(R.id.button);
        button.setText("立即绑定");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> showForm());
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        showForm();
    }

    private void showForm() {
        RealNameDialog dialog = new RealNameDialog(this, 3, "请填写本人手机号及身份信息", "我已阅读并同意将以上信息用于实名认证");
        dialog.setSuccessListener(() -> finish());
    }
}
