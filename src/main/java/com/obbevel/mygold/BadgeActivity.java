/*
 * Shows the account's activity points. On create it lays out the shared info screen and sets the
 * title and back button, then fetches the user info once. The score fills the note view, and the
 * user's name goes into the description line. A bad response and a network failure both end in the
 * same toast, and the fields keep whatever the layout gave them.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's badge page: the activity points (活跃度) the account has earned.
 */
public class BadgeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_info);
        ((TextView) findViewById(R.id.title)).setText("我的勋章");
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        ApiClient.getInstance().create(ChatsServiceBackend.class).getUserInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetUserInfoRes>(this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                ChatsServiceBackend.GetUserInfoRes res = response.body();
                // A non-success status or an empty body counts as a network failure, so nothing is
                // filled in.
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(BadgeActivity.this, "网络异常，请稍后再试");
                    return;
                }
                ((TextView) findViewById(R.id.note)).setText(Strings.nullToEmpty(res.score));
                ((TextView) findViewById(R.id.desc)).setText(Strings.nullToEmpty(res.name) + " 的活跃度");
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable t) {
                ToastUtils.show(BadgeActivity.this, "网络异常，请稍后再试");
            }
        });
    }
}
