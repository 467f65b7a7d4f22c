/*
 * Binds the red packet dialog layout and drives the whole open flow. onBind fills the views from
 * the fetched response and wires the close, more and open handlers. tryOpen then decides among
 * asking for login, showing a reward ad (with an optional confirmation), and opening straight away
 * through RedPacketDialogUtil. The holder is shared by every listener in this package: they read
 * res, listener and the views from it and update the opening flag. A successful LoginEvent
 * re-enters tryOpen.
 */
package app.redpacket;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.ImmutableMap;
import com.kongzue.dialog.util.BaseDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.obbevel.mygold.event.LoginEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import com.obbevel.mygold.utils.ApiClient;
import app.common.core.util.EventBusRegistrar;

import ad.feed.RewardVideoManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class RedPacketDialogHolder implements CustomDialog.OnBindView {
    /**
     * True while an open is in progress or has been handed off; it is reported to the caller on
     * dismiss.
     */
    boolean opening;
    final ChatsServiceBackend.GetRedpacketRes res;
    final ChatsServiceBackend.Message message;
    final AppCompatActivity activity;
    final RedPacketDialogUtil.RedPacketListener listener;
    /**
     * Holds the dialog weakly; tryOpen gives up once it has been cleared.
     */
    WeakReference<CustomDialog> dialogRef;
    View rootView;
    View openButton;
    View coinView;

    public RedPacketDialogHolder(ChatsServiceBackend.GetRedpacketRes res, ChatsServiceBackend.Message message, AppCompatActivity activity, RedPacketDialogUtil.RedPacketListener listener) {
        this.res = res;
        this.message = message;
        this.activity = activity;
        this.listener = listener;
        this.opening = false;
    }

    /**
     * Bound as the confirmation dialog's OK handler: it logs the choice and then runs the ad flow
     * against the red packet dialog.
     */
    private boolean onRequireAdConfirmed(CustomDialog dialog, BaseDialog baseDialog, View v) {
        RedPacketDialogUtil.reportEvent("OnOkButton", "requireAd", null);
        loadAdAndOpen(dialog);
        return false;
    }

    @Override
    public void onBind(CustomDialog dialog, View rootView) {
        // The holder is passed twice, once as state and once as the binder to unregister from the
        // event bus.
        dialog.setOnDismissListener(new DismissListener(this, this));

        rootView.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this, dialog));
        dialogRef = new WeakReference<>(dialog);
        this.rootView = rootView;

        openButton = rootView.findViewById(R.id.open_red_packet);
        coinView = rootView.findViewById(R.id.coin_rotate);
        ImageView avatarView = rootView.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(res.avatar)) {
            ApiClient.getImageLoader().load(res.avatar).into(avatarView);
        }
        ((TextView) rootView.findViewById(R.id.title)).setText(Strings.nullToEmpty(res.title));
        TextView descView = rootView.findViewById(R.id.desc);

        View more = rootView.findViewById(R.id.more);

        // State 0 shows the open button and description. Any other state shows the server message
        // with the "more" link and notifies the listener of that state at once.
        if (res.state == 0) {
            descView.setText(Strings.nullToEmpty(res.desc));
            openButton.setVisibility(View.VISIBLE);
            coinView.setVisibility(View.INVISIBLE);
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            coinView.setVisibility(View.INVISIBLE);
            descView.setText(Strings.nullToEmpty(res.message));
            if (listener != null) {
                listener.onStateChanged(res.state, res.message);
            }
        }

        more.setOnClickListener(new OpenRedpacketDetailListener(this, dialog));

        // The open button always goes through retryOpen, which re-runs the full tryOpen decision.
        openButton.setOnClickListener(new RetryListener(this));

        // Opening continues automatically once the user has logged in
        if (!AppServer.hasBaseLogged()) {
            EventBusRegistrar.register(this);
        }
    }

    public boolean isOpening() {
        return opening;
    }

    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    public void retryOpen() {
        this.tryOpen();
    }

    public final void tryOpen() {
        // Returns quietly if the dialog has been collected, because the dialog is needed for every
        // path below.
        CustomDialog dialog = dialogRef.get();
        if (dialog == null) {
            return;
        }

        // Not logged in: asks for login and stops. onMessageEvent calls tryOpen again after a
        // successful login.
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
            return;
        }

        // Reports the same room, message and sender key that fetchRedpacket reports before the
        // fetch.
        if (res.requireAd) {
            Map<String, String> customValue = ImmutableMap.of(
                    "roomType", Strings.nullToEmpty(message.roomType),
                    "roomId", Strings.nullToEmpty(message.roomId),
                    "msgId", "" + message.offset,
                    "msgUid", Strings.nullToEmpty(message.from));
            AdRecordUtils.report(customValue);
        }

        // The ad is shown only when the response requires it and AdRecordUtils.check returns false
        // for this room and message offset. Otherwise the packet opens directly.
        if (res.requireAd && !AdRecordUtils.check(Strings.nullToEmpty(message.roomType), Strings.nullToEmpty(message.roomId), "" + message.offset, "", 1)) {
            // A confirmation is shown only when both the title and the message are present. If
            // either is missing, the ad starts at once.
            if (Strings.isNullOrEmpty(res.requireAdTitle) || Strings.isNullOrEmpty(res.requireAdMessage)) {
                loadAdAndOpen(dialog);
            } else {
                // Button labels fall back to built-in text when the response leaves them empty.
                // The title and message are parsed as HTML.
                MessageDialog
                        .show(activity, Html.fromHtml(res.requireAdTitle), Html.fromHtml(res.requireAdMessage), Strings.isNullOrEmpty(res.requireAdOk) ? "领取" : res.requireAdOk, Strings.isNullOrEmpty(res.requireAdCancel) ? "放弃" : res.requireAdCancel)
                        .setOnOkButtonClickListener((baseDialog, v) -> onRequireAdConfirmed(dialog, baseDialog, v)).setOnCancelButtonClickListener((baseDialog, v) -> {
                    RedPacketDialogUtil.reportEvent("OnCancelButton", "requireAd", null);
                    return false;
                }).setMessageTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontSize(17)).setButtonTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(false).setFontColor(Color.rgb(0xac, 0xac, 0xac))).setButtonPositiveTextInfo(new com.kongzue.dialog.util.TextInfo().setBold(true).setFontColor(activity.getResources().getColor(R.color.main_color)))
                ;
            }
        } else {
            openButton.setVisibility(View.INVISIBLE);
            coinView.setVisibility(View.VISIBLE);
            // Wraps the holder so the open result is written back into res before it reaches the
            // caller's listener.
            final RedPacketDialogUtil.RedPacketListener stateListener = new RedPacketStateListener(this);
            this.setOpening(true);
            RedPacketDialogUtil.openRedpacketInView(activity, dialog, rootView, res, stateListener, false);
        }
    }

    /**
     * The reward toast is handed to AdRewardListener, which cancels it when the ad shows or
     * finishes unskipped.
     */
    public final void loadAdAndOpen(CustomDialog dialog) {
        Toast toast = RewardVideoManager.showRewardToast(activity);
        RewardVideoManager.show(activity, "chat", new AdRewardListener(this, dialog, toast));
    }

    /**
     * Delivered on the main thread, so tryOpen can touch the views. Failed logins are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event.isSuccess()) {
            this.tryOpen();
        }
    }

}
