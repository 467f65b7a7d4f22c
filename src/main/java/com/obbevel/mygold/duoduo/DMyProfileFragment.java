/*
 * Builds the profile tab's view: a header plus a column of text rows created in code. Each row
 * goes through checkLogin, then posts a GotoPageEvent or starts an activity. refresh fetches the
 * user info, fills the header and decides whether the invite row shows. It runs when the view is
 * created, whenever the fragment is unhidden and after a login event. Navigation is done by
 * posting events on the default EventBus, which leaves the opening to whichever subscriber handles
 * them.
 */
package com.obbevel.mygold.duoduo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.Refreshable;
import com.obbevel.mygold.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The duoduo "me" tab: the user's header (name, id, activity points, money) and the entries to
 * edit profile, home page, wallet, points exchange, invite friends, my rooms and settings.
 */
public class DMyProfileFragment extends BaseFragment implements Refreshable {
    /**
     * Stays null until onCreateView runs; refresh checks it to skip work before the view exists.
     */
    public View rootView;
    /**
     * Kept as a field because refresh toggles its visibility from the server's showinvite flag. It
     * starts hidden.
     */
    public TextView inviteRow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.s_profile_header, container, false);
        // Replaces the inflated root's layout params so it fills its container on both axes.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.findViewById(R.id.button).setVisibility(View.GONE);
        rootView.findViewById(R.id.avatar).setOnClickListener(v -> page("edit_profile", null));
        LinearLayout rows = rootView.findViewById(R.id.rows);
        addRow(rows, "编辑资料", v -> page("edit_profile", null));
        addRow(rows, "我的主页", v -> page("user_home", AppServer.getUid()));
        addRow(rows, "我的钱包", v -> page("withdraw", null));
        addRow(rows, "积分兑换", v -> start(ScoreExchangeActivity.class));
        inviteRow = addRow(rows, "邀请好友", v -> start(DInviteActivity.class));
        inviteRow.setVisibility(View.GONE);
        addRow(rows, "我的群聊", v -> page("my_rooms", null));
        // Settings posts its event directly without checkLogin, so it opens even when no user is
        // logged in.
        addRow(rows, "设置", v -> EventBus.getDefault().post(new GotoPageEvent("setting")));
        refresh();
        return rootView;
    }

    private TextView addRow(LinearLayout rows, String text, View.OnClickListener listener) {
        // Each row is the platform single-line list item, whose root is a TextView, hence the
        // cast. Inflating against rows without attaching gives the row its parent-type layout
        // params before addView.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, rows, false);
        row.setText(text);
        row.setOnClickListener(listener);
        rows.addView(row);
        return row;
    }

    // Every entry but settings needs a logged-in user.
    private boolean checkLogin() {
        // When no user is logged in, posts a non-silent LoginRequiredEvent and returns false, so
        // page and start do nothing further.
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
            return false;
        }
        return true;
    }

    private void page(String page, String param0) {
        if (checkLogin()) {
            // param0 is null for every entry except the home page, which passes the current uid.
            EventBus.getDefault().post(new GotoPageEvent(page, param0));
        }
    }

    private void start(Class<?> activity) {
        if (checkLogin()) {
            startActivity(new Intent(getContext(), activity));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refetching when the fragment becomes visible again keeps the header current after
            // changes made on other screens.
            refresh();
        }
    }

    @Override
    public void onLogin(LoginEvent event) {
        super.onLogin(event);
        refresh();
    }

    @Override
    public void refresh() {
        // Skips when the view does not exist yet or no user is logged in; the header then keeps
        // its previous contents.
        if (rootView == null || !AppServer.hasBaseLogged()) {
            return;
        }
        ApiClient.getInstance().create(ChatsServiceBackend.class).getUserInfo().enqueue(new ApiCallback<ChatsServiceBackend.GetUserInfoRes>(getContext()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                ChatsServiceBackend.GetUserInfoRes res = response.body();
                // A failed or empty response only shows the network toast and leaves the header as
                // it was.
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    return;
                }
                ((TextView) rootView.findViewById(R.id.nickname)).setText(Strings.nullToEmpty(res.name));
                ((TextView) rootView.findViewById(R.id.userdesc)).setText("ID: " + Strings.nullToEmpty(res.uid));
                ((TextView) rootView.findViewById(R.id.stats)).setText("活跃度 " + Strings.nullToEmpty(res.score) + "   余额 " + Strings.nullToEmpty(res.money));
                // The row follows the latest response, so showinvite false hides it again even
                // after an earlier response showed it.
                inviteRow.setVisibility(res.showinvite ? View.VISIBLE : View.GONE);
                if (!Strings.isNullOrEmpty(res.avatar)) {
                    ApiClient.getImageLoader().load(res.avatar).into((ImageView) rootView.findViewById(R.id.avatar));
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }
        });
    }
}
