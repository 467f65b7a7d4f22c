package app.redpacket;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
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

import f.f.b.a.q;
import f.j.a.c.b_2;
import f.j.a.c.d_2;
import app.event.LoginEvent;
import app.event.LoginRequiredEvent;
import app.util.ApiClient;
import app.util.EventBusRegistrar;

import ad.feed.RewardVideoManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import k.b.a.c_2;
import k.b.a.l_2;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Per-dialog state. opening records whether an open is under way or done; it is reported on
 * dismissal.
 */
public final class RedPacketDialogHolder implements b_2.a_2 {
    boolean opening;
    final ChatsServiceBackend.GetRedpacketRes res;
    final ChatsServiceBackend.Message message;
    final AppCompatActivity activity;
    final RedPacketDialogUtil.RedPacketListener listener;
    /**
     * Held weakly, so tryOpen does nothing once the dialog is gone.
     */
    WeakReference<b_2> dialogRef;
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
     * Reports the tap, then plays the ad.
     */
    private boolean onRequireAdConfirmed(b_2 dialog, BaseDialog baseDialog, View v) {
        RedPacketDialogUtil.reportEvent("OnOkButton", "requireAd", null);
        loadAdAndOpen(dialog);
        return false;
    }

    @Override
    public void b(b_2 dialog, View rootView) {
        // Called with the dialog and its root view. The views stored here are used by tryOpen and
        // AdRewardListener, so those must not run before this.
        dialog.z(new DismissListener(this, this));

        rootView.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this, dialog));
        dialogRef = new WeakReference<>(dialog);
        this.rootView = rootView;

        openButton = rootView.findViewById(R.id.open_red_packet);
        coinView = rootView.findViewById(R.id.coin_rotate);
        ImageView avatarView = rootView.findViewById(R.id.avatar);
        if (!q.a(res.avatar)) {
            ApiClient.getImageLoader().l(res.avatar).d(avatarView);
        }
        ((TextView) rootView.findViewById(R.id.title)).setText(q.d(res.title));
        TextView descView = rootView.findViewById(R.id.desc);

        View more = rootView.findViewById(R.id.more);

        // State 0 means the packet can still be opened, so the open button is shown. Any other
        // state shows the server message at once and tells the listener.
        if (res.state == 0) {
            descView.setText(q.d(res.desc));
            openButton.setVisibility(View.VISIBLE);
            coinView.setVisibility(View.INVISIBLE);
            more.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.INVISIBLE);
            coinView.setVisibility(View.INVISIBLE);
            descView.setText(q.d(res.message));
            if (listener != null) {
                listener.onStateChanged(res.state, res.message);
            }
        }

        more.setOnClickListener(new OpenRedpacketDetailListener(this, dialog));

        openButton.setOnClickListener(new RetryListener(this));

        // Opening continues automatically once the user has logged in
        if (!AppServer.hasBaseLogged()) {
            // Unregistered again by DismissListener.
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

    /**
     * Checks run in order: dialog alive, then login, then ad. On the login path the button stays
     * visible and onMessageEvent calls back here after login.
     */
    public final void tryOpen() {
        b_2 dialog = dialogRef.get();
        if (dialog == null) {
            return;
        }

        if (!AppServer.hasBaseLogged()) {
            c_2.c().l(new LoginRequiredEvent());
            return;
        }

        // While requireAd is set, the ad record is reported on every tap, before it is checked.
        if (res.requireAd) {
            Map<String, String> customValue = ImmutableMap.of(
                    "roomType", q.d(message.roomType),
                    "roomId", q.d(message.roomId),
                    "msgId", "" + message.offset,
                    "msgUid", q.d(message.from));
            AdRecordUtils.report(customValue);
        }

        b_2 finalDialog = dialog;
        // Ad still needed. With no title or message the confirmation is skipped and the ad plays
        // at once. Button labels default to "领取" and "放弃".
        if (res.requireAd && !AdRecordUtils.check(q.d(message.roomType), q.d(message.roomId), "" + message.offset, "", 1)) {
            if (q.a(res.requireAdTitle) || q.a(res.requireAdMessage)) {
                loadAdAndOpen(dialog);
            } else {
                d_2
                        .G(activity, Html.fromHtml(res.requireAdTitle), Html.fromHtml(res.requireAdMessage), q.a(res.requireAdOk) ? "领取" : res.requireAdOk, q.a(res.requireAdCancel) ? "放弃" : res.requireAdCancel)
                        .D((baseDialog, v) -> onRequireAdConfirmed(finalDialog, baseDialog, v)).C((baseDialog, v) -> {
                    RedPacketDialogUtil.reportEvent("OnCancelButton", "requireAd", null);
                    return false;
                }).A(new f.j.a.b.c_2().e(false).g(Gravity.CENTER)).z(new f.j.a.b.c_2().e(false).f(Color.rgb(0xac, 0xac, 0xac))).y(new f.j.a.b.c_2().e(true).f(activity.getResources().getColor(R.color.main_color)))
                ;
            }
        } else {
            // No ad needed: swap the button for the coin and open via RedPacketStateListener so
            // that res follows the server's new state.
            openButton.setVisibility(View.INVISIBLE);
            coinView.setVisibility(View.VISIBLE);
            final RedPacketDialogUtil.RedPacketListener stateListener = new RedPacketStateListener(this);
            this.setOpening(true);
            RedPacketDialogUtil.openRedpacketInView(activity, finalDialog, rootView, res, stateListener, false);
        }
    }

    /**
     * AdRewardListener cancels the toast when the ad shows or finishes unskipped.
     */
    public final void loadAdAndOpen(b_2 finalDialog) {
        Toast toast = RewardVideoManager.showRewardToast(activity);
        RewardVideoManager.show(activity, "chat", new AdRewardListener(this, finalDialog, toast));
    }

    /**
     * Delivered on the main thread, so tryOpen may touch views. A logged-out event is ignored.
     */
    @l_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event.isLogged()) {
            this.tryOpen();
        }
    }

}
