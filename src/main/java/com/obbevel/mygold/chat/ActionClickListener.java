/*
 * Handles the action button of the sign-in result dialog: it dismisses the dialog, then either
 * starts a reward video or applies the stored sign-in info at once through
 * ChatRoomActivity.handleSignInResult. When a video is shown, the event is reported first and the
 * reward toast goes to AdShowCallback, which finishes the flow from the video's callbacks.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import android.widget.Toast;

import ad.feed.RewardVideoManager;
import com.app.core.report.EventReporter;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.CustomDialog;

public class ActionClickListener implements View.OnClickListener {
    public final SignInDialogBinder binder;
    public final CustomDialog dialog;

    public ActionClickListener(SignInDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
        ChatsServiceBackend.GetSignInInfoRes res = binder.signInInfo;
        // The branch is chosen from binder.signInInfo, the response SignInCallback put in the
        // binder; with showAd false nothing is reported and the result is applied immediately.
        if (res.showAd) {
            // ImmutableMap.of throws on null values, so the strings go through Strings.nullToEmpty first. The
            // offset is concatenated, so it can never be null.
            EventReporter.report(ImmutableMap.of(
                    "roomType", Strings.nullToEmpty(ChatRoomActivity.getRoomType(binder.callback.activity)),
                    "roomId", Strings.nullToEmpty(ChatRoomActivity.getRoomId(binder.callback.activity)),
                    "msgId", binder.callback.message.offset + "",
                    "msgUid", Strings.nullToEmpty(binder.callback.message.from)
            ));
            Toast toast = RewardVideoManager.showRewardToast(binder.callback.activity);
            // The toast is passed on so AdShowCallback can cancel it when the video appears or
            // fails verification.
            RewardVideoManager.show(binder.callback.activity, "", new AdShowCallback(this, toast));
        } else {
            SignInCallback callback = binder.callback;
            ChatRoomActivity.handleSignInResult(callback.activity, callback.message, res);
        }
    }
}
