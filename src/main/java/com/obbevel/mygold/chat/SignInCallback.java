package com.obbevel.mygold.chat;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;

import ad.feed.RewardVideoManager;
import com.app.core.utils.BaseCallback;
import com.app.core.utils.ToastUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import f.f.b.a.q;
import f.j.a.b.c_2;
import f.j.a.c.d_2;

import m.b_2;
import m.l_2;

/**
 * Handles the sign-in info request for one chat message. The tip dialog gets g() called first on
 * every outcome.
 */
public class SignInCallback extends BaseCallback<ChatsServiceBackend.GetSignInInfoRes> {
    public final ChatRoomActivity activity;
    public final TipDialog dialog;
    public final ChatsServiceBackend.Message message;

    public SignInCallback(ChatRoomActivity activity, Activity context, TipDialog dialog, ChatsServiceBackend.Message message) {
        super(context);
        this.activity = activity;
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void a(b_2<ChatsServiceBackend.GetSignInInfoRes> call, Throwable t) {
        dialog.g();
        ToastUtil.show(activity, "网络异常，请稍后再试");
    }

    @Override
    public void b(b_2<ChatsServiceBackend.GetSignInInfoRes> call, l_2<ChatsServiceBackend.GetSignInInfoRes> response) {
        dialog.g();
        if (response.e() && response.a() != null) {
            ChatsServiceBackend.GetSignInInfoRes res = response.a();
            if (res.error == 0) {
                if (res.showAd) {
                    // Preloads the reward video so it can be ready when the dialog's button is
                    // tapped.
                    RewardVideoManager.preload(activity);
                }
                f.j.a.c.b_2.s(activity, R.layout.dialog_chat_sign_res, new SignInDialogBinder(this, res)).C();
            } else {
                // A non-zero error is recorded on the message and the list is redrawn. Any server
                // message is rendered as HTML in a centered tip dialog.
                ChatRoomActivity.applySignInError(message, res.error);
                ChatRoomActivity.getMessageAdapter(activity).notifyDataSetChanged();
                if (!q.a(response.a().message)) {
                    d_2.E(activity, "提示", Html.fromHtml(response.a().message))
                            .A(new c_2().g(Gravity.CENTER).f(activity.getResources().getColor(R.color.main_color)))
                            .B("知道了");
                }
            }
        } else {
            // Responses failing the check above get the same toast as a failed call.
            ToastUtil.show(activity, "网络异常，请稍后再试");
        }
    }
}
