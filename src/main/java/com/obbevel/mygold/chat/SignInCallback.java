/*
 * Drives the sign-in request for a chat message: on a usable response with error 0 it shows the
 * sign-in result dialog through SignInDialogBinder, preloading a reward video first when the
 * response asks for an ad. A non-zero error is written onto the message instead, and network or
 * HTTP failures show a toast.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.text.Html;

import ad.feed.RewardVideoManager;
import com.app.core.utils.BaseCallback;
import com.obbevel.mygold.utils.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles the sign-in info request for one chat message. The tip dialog is dismissed first on
 * every outcome.
 */
public class SignInCallback extends BaseCallback<ChatsServiceBackend.GetSignInInfoRes> {
    /**
     * The activity and message are read later by ActionClickListener and AdShowCallback, through
     * the binder, to apply the sign-in result.
     */
    public final ChatRoomActivity activity;
    public final TipDialog dialog;
    public final ChatsServiceBackend.Message message;

    public SignInCallback(ChatRoomActivity activity, Activity context, TipDialog dialog, ChatsServiceBackend.Message message) {
        // The base class receives the separate context argument, not activity.
        super(context);
        this.activity = activity;
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void onFailure(Call<ChatsServiceBackend.GetSignInInfoRes> call, Throwable t) {
        dialog.doDismiss();
        ToastUtils.show(activity, "网络异常，请稍后再试");
    }

    @Override
    public void onResponse(Call<ChatsServiceBackend.GetSignInInfoRes> call, Response<ChatsServiceBackend.GetSignInInfoRes> response) {
        dialog.doDismiss();
        // A successful HTTP status with an empty body is treated like a failure and shows the same
        // toast.
        if (response.isSuccessful() && response.body() != null) {
            ChatsServiceBackend.GetSignInInfoRes res = response.body();
            if (res.error == 0) {
                if (res.showAd) {
                    // The preload starts while the dialog is shown, before the action button can
                    // call RewardVideoManager.show.
                    RewardVideoManager.preload(activity);
                }
                com.kongzue.dialog.v3.CustomDialog.build(activity, R.layout.dialog_chat_sign_res, new SignInDialogBinder(this, res)).show();
            } else {
                // A non-zero error is recorded on the message and the list is redrawn. Any server
                // message is rendered as HTML in a tip dialog.
                ChatRoomActivity.applySignInError(message, res.error);
                ChatRoomActivity.getMessageAdapter(activity).notifyDataSetChanged();
                if (!Strings.isNullOrEmpty(response.body().message)) {
                    MessageDialog.show(activity, "提示", Html.fromHtml(response.body().message))
                            .setMessageTextInfo(new TextInfo().setFontSize(17).setFontColor(activity.getResources().getColor(R.color.main_color)))
                            .setOkButton("知道了");
                }
            }
        } else {
            ToastUtils.show(activity, "网络异常，请稍后再试");
        }
    }
}
