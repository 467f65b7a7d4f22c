/*
 * Runs the invite screen. onCreate wires the buttons, starts an animation on the invite button and
 * calls refresh, which asks the backend for invite data. A good response is stored in inviteInfo
 * and fills the images and texts. The copy button, the rule dialog and the invite dialog's send
 * button all read inviteInfo, and they do nothing while it is null. The invite dialog still opens
 * without that data. Every button in either dialog reports an event before it dismisses its
 * dialog.
 */
package com.obbevel.mygold.duoduo;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import com.kongzue.dialog.v3.CustomDialog;
import app.anim.AnimatorFactory;
import app.content.news.sdk.core.utils.ClipboardUtils;
import app.shared.core.utils.ShareUtils;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class DInviteActivity extends BaseActivity {
    public TextView atOnceInviteView;
    public LoadImageView backImageView;
    /**
     * This stays null until the first successful response, and each later successful refresh
     * replaces it.
     */
    public DUserInfoServiceBackend.InviteActivityInfoModel inviteInfo;
    /**
     * Started at the end of onCreate and cancelled in onDestroy.
     */
    public AnimatorSet atOnceAnimator;
    /**
     * Holds a value only while an invite dialog is showing, because dismissing that dialog cancels
     * it and sets it back to null.
     */
    public AnimatorSet sendAnimator;

    /**
     * CustomDialog calls this once the invite layout is inflated. Each click handler gets the
     * dialog, so it can dismiss its own dialog.
     */
    private void bindInviteDialog(CustomDialog dialogBuilder, View contentView) {
        LoadImageView imgSend = contentView.findViewById(R.id.img_send_bt);
        this.sendAnimator = AnimatorFactory.create(imgSend);
        this.sendAnimator.start();
        imgSend.setOnClickListener((v -> {
            onInviteDialogSendClick(dialogBuilder, v);
        }));
        View imgClose = contentView.findViewById(R.id.img_dialog_close);
        imgClose.setOnClickListener(v -> {
            onInviteDialogCloseClick(dialogBuilder, v);
        });
    }

    private void reportDialogShow(BaseDialog dialog) {
        report("InviteDialogShow", "show", null);
    }

    /**
     * The null check makes repeat calls harmless, and clearing the field lets the next invite
     * dialog store a new animator.
     */
    private void cancelSendAnimation() {
        if (this.sendAnimator != null) {
            this.sendAnimator.cancel();
            this.sendAnimator = null;
        }
    }

    /**
     * showRuleDialog only gets this far when inviteInfo is set, so reading its rules here does not
     * hit a null inviteInfo. ScrollingMovementMethod lets long rules scroll inside the text view.
     */
    private void bindRuleDialog(CustomDialog dialogBuilder, View contentView) {
        TextView textView = contentView.findViewById(R.id.tv_dialog_desc);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(Html.fromHtml(this.inviteInfo.rules));
        View tvSure = contentView.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(v -> {
            onRuleDialogSureClick(dialogBuilder, v);
        });
        View imgClose = contentView.findViewById(R.id.img_dialog_close);
        imgClose.setOnClickListener(v -> {
            onRuleDialogCloseClick(dialogBuilder, v);
        });
    }

    public static void openInviteDialog(DInviteActivity activity) {
        activity.showInviteDialog();
    }

    public static void openRuleDialog(DInviteActivity activity) {
        activity.showRuleDialog();
    }

    private void onRuleDialogSureClick(CustomDialog dialogBuilder, View v) {
        report("clickRuleDialogSure", "click", null);
        dialogBuilder.doDismiss();
    }

    private void onRuleDialogCloseClick(CustomDialog dialogBuilder, View v) {
        report("clickRuleDialogClose", "click", null);
        dialogBuilder.doDismiss();
    }

    /**
     * Shares only if the invite data has loaded, but the dialog is dismissed either way.
     */
    private void onInviteDialogSendClick(CustomDialog dialogBuilder, View v) {
        report("clickInviteDialogSend", "click", null);
        if (this.inviteInfo != null) {
            shareText(this.inviteInfo.share_text);
        }
        dialogBuilder.doDismiss();
    }

    private void onInviteDialogCloseClick(CustomDialog dialogBuilder, View v) {
        report("clickInviteDialogClose", "click", null);
        dialogBuilder.doDismiss();
    }

    /**
     * setCancelable(false) means only the send and close buttons can close this dialog. Both paths
     * trigger the dismiss listener, which stops the send-button animation.
     */
    public final void showInviteDialog() {
        CustomDialog.build(this, R.layout.dialog_at_once_invite, (dialogBuilder, contentView) -> {
            bindInviteDialog(dialogBuilder, contentView);
        }).setCancelable(false)
                .setCustomDialogStyleId(R.style.CustomStyle)
                .setFullScreen(true)
                .setOnShowListener(dialog -> {
                    reportDialogShow(dialog);
                })
                .setOnDismissListener(() -> {
                    cancelSendAnimation();
                })
                .show();
    }

    public final void showRuleDialog() {
        // Returns without any message, so the rule dialog never opens before invite data has
        // loaded.
        if (this.inviteInfo == null) return;
        CustomDialog.build(this, R.layout.dialog_rule, (dialogBuilder, contentView) -> {
            bindRuleDialog(dialogBuilder, contentView);
        })
                .setCustomDialogStyleId(R.style.CustomStyle)
                .setFullScreen(true)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        this.atOnceInviteView = findViewById(R.id.tv_at_once_invite);
        this.atOnceInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DInviteActivity.openInviteDialog(DInviteActivity.this);
            }
        });

        this.backImageView = findViewById(R.id.img_back);
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DInviteActivity.this.finish();
            }
        });

        TextView tvRule = findViewById(R.id.tv_rule);
        tvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DInviteActivity.openRuleDialog(DInviteActivity.this);
            }
        });

        TextView tvCopy = findViewById(R.id.tv_copy_invite);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the data arrives is ignored, so no toast is shown.
                if (DInviteActivity.this.inviteInfo == null) {
                    return;
                }
                ClipboardUtils.copy(DInviteActivity.this.inviteInfo.share_text);
                ToastUtils.show(DInviteActivity.this, "已成功复制邀请码");
            }
        });

        // The animation starts after the click listeners are set up and keeps running until
        // onDestroy.
        this.atOnceAnimator = AnimatorFactory.create(this.atOnceInviteView);
        this.atOnceAnimator.start();
        refresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.atOnceAnimator != null) {
            this.atOnceAnimator.cancel();
            this.atOnceAnimator = null;
        }
    }

    /**
     * Sends the invite-info request asynchronously. On Android, Retrofit delivers the callbacks on
     * the main thread, so they can update the views directly.
     */
    public void refresh() {
        DUserInfoServiceBackend service = ApiClient.getInstance().create(DUserInfoServiceBackend.class);
        service.inviteInfo().enqueue(new ApiCallback<DUserInfoServiceBackend.InviteActivityInfoModel>(this) {
            @Override
            public void onFailure(Call<DUserInfoServiceBackend.InviteActivityInfoModel> call, Throwable t) {
                ToastUtils.show(DInviteActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<DUserInfoServiceBackend.InviteActivityInfoModel> call, Response<DUserInfoServiceBackend.InviteActivityInfoModel> response) {
                // An HTTP error and an empty body both show the same network-error toast as a
                // failed call. Any earlier inviteInfo is kept.
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(DInviteActivity.this, "网络异常，请稍后再试");
                    return;
                }
                inviteInfo = response.body();
                // Each image loads only when its URL is present; otherwise the view keeps what it
                // already shows.
                if (inviteInfo.head_image != null) {
                    LoadImageView imageView = DInviteActivity.this.findViewById(R.id.img_top);
                    ApiClient.getImageLoader().load(inviteInfo.head_image).into(imageView);
                }
                if (inviteInfo.skill_image != null) {
                    LoadImageView imageView = DInviteActivity.this.findViewById(R.id.img_invite_skill);
                    ApiClient.getImageLoader().load(inviteInfo.skill_image).into(imageView);
                }

                {
                    TextView textView = DInviteActivity.this.findViewById(R.id.tv_invite_tips);
                    textView.setText(Html.fromHtml(inviteInfo.status_desc));
                }

                {
                    TextView textView = DInviteActivity.this.findViewById(R.id.tv_my_invite_coe);
                    // The invite code is set as plain text, while the other fields here are parsed
                    // as HTML.
                    textView.setText(inviteInfo.invite_code);
                }

                {
                    TextView textView = DInviteActivity.this.findViewById(R.id.tv_invite_skill);
                    textView.setText(Html.fromHtml(inviteInfo.skills));
                }

                {
                    TextView textView = DInviteActivity.this.findViewById(R.id.left_time);
                    textView.setText(Html.fromHtml(inviteInfo.left_time));
                }

            }
        });
    }


    /**
     * Null or empty text returns at once. Otherwise the text is copied to the clipboard before the
     * share step runs.
     */
    public final void shareText(String text) {
        if (TextUtils.isEmpty(text)) return;
        ClipboardUtils.copy(text);
        ShareUtils.share(this);
    }
}
