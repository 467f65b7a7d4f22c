/*
 * Static entry points for the red packet flow. fetchRedpacket reports the message key, loads the
 * packet from the server, preloads a reward ad when one will be needed and shows the dialog with a
 * RedPacketDialogHolder. openRedpacket asks the server to open the packet. On success it shows the
 * result screen after at least 500 ms of animation; on a refusal it shows the server message in
 * the dialog. RedPacketListener carries state changes, the final outcome and ad display back to
 * the caller.
 */
package app.redpacket;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.ImmutableMap;
import com.kongzue.dialog.v3.TipDialog;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.RedPacketOpenedActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.utils.Reporter;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.common.TimeUtils;

import ad.feed.RewardVideoManager;

import java.util.Map;

import retrofit2.Response;

public class RedPacketDialogUtil {
    /**
     * Thin alias for showRedpacketDialog.
     */
    public static void showDialog(AppCompatActivity activity, ChatsServiceBackend.Message message, ChatsServiceBackend.GetRedpacketRes res, RedPacketDialogUtil.RedPacketListener listener) {
        showRedpacketDialog(activity, message, res, listener);
    }

    /**
     * Thin alias for openRedpacket, used by the holder and the ad listener.
     */
    public static void openRedpacketInView(AppCompatActivity activity, CustomDialog dialog, View rootView, ChatsServiceBackend.GetRedpacketRes res, RedPacketDialogUtil.RedPacketListener listener, boolean mustOpen) {
        openRedpacket(activity, dialog, rootView, res, listener, mustOpen);
    }

    /**
     * Opens the packet on the server while the dialog shows the spinning coin. mustOpen is passed
     * unchanged to the server's openRedpacket. On success the listener gets onStateChanged before any view
     * changes.
     */
    public static void openRedpacket(AppCompatActivity activity, CustomDialog dialog, View rootView, ChatsServiceBackend.GetRedpacketRes res, RedPacketDialogUtil.RedPacketListener listener, boolean mustOpen) {
        // Taken before the request so the success path can measure how long the coin has been
        // spinning.
        final long start = TimeUtils.now();
        // The dialog cannot be dismissed while the request is running
        dialog.setCancelable(false);

        ChatsServiceBackend service = ApiClient.getInstance().create(ChatsServiceBackend.class);
        service.openRedpacket(res.id, mustOpen).enqueue(new ApiCallback<ChatsServiceBackend.OpenRedpacketRes>(activity) {
            @Override
            public void onResponse(retrofit2.Call<ChatsServiceBackend.OpenRedpacketRes> call, Response<ChatsServiceBackend.OpenRedpacketRes> response) {
                // An HTTP error or empty body only restores cancelability and shows a toast. The
                // coin keeps its current visibility.
                if (!response.isSuccessful() || response.body() == null) {
                    dialog.setCancelable(true);
                    ToastUtils.show(activity, "网络异常，请稍后再试");
                    return;
                }

                // This local shadows the parameter; from here on res is the open response, not the
                // fetched packet.
                ChatsServiceBackend.OpenRedpacketRes res = response.body();
                if (listener != null) {
                    listener.onStateChanged(res.state, res.message);
                }

                // State 0 means the packet was opened, so the result screen is launched with the
                // same extra keys OpenRedpacketDetailListener uses.
                if (response.body().state == 0) {
                    final Intent intent = new Intent(activity, RedPacketOpenedActivity.class);
                    intent.putExtra("id", res.id);
                    intent.putExtra("avatar", res.avatar);
                    intent.putExtra("title", res.title);
                    intent.putExtra("desc", res.desc);
                    intent.putExtra("reward", res.reward);
                    intent.putExtra("balance", res.balance);

                    // Keep the opening animation visible for at least 500 ms
                    if (TimeUtils.now() > start + 500) {
                        dialog.doDismiss();
                        SoundPlayer.playGoldSound(activity);
                        activity.startActivity(intent);
                    } else {
                        // Waits out the remaining time: a reply after 200 ms gives 500 - 200 = 300
                        // ms of delay. Math.min caps the delay at 500 ms if the elapsed time comes
                        // out negative.
                        rootView.postDelayed(() -> {
                            dialog.doDismiss();
                            SoundPlayer.playGoldSound(activity);
                            activity.startActivity(intent);
                        }, Math.min(500, 500 - (TimeUtils.now() - start)));
                    }
                } else {
                    dialog.setCancelable(true);
                    View more = rootView.findViewById(R.id.more);
                    more.setVisibility(View.VISIBLE);
                    TextView descView = rootView.findViewById(R.id.desc);
                    View openRedPacketView = rootView.findViewById(R.id.open_red_packet);
                    View coinRotate = rootView.findViewById(R.id.coin_rotate);
                    openRedPacketView.setVisibility(View.INVISIBLE);
                    coinRotate.setVisibility(View.INVISIBLE);
                    descView.setText(Strings.nullToEmpty(response.body().message));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ChatsServiceBackend.OpenRedpacketRes> call, Throwable throwable) {
                // A transport failure only lets the dialog be dismissed again and shows a toast.
                dialog.setCancelable(true);
                ToastUtils.show(activity, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Reports the message key before the request and shows the dialog on success. A blank tip is
     * shown during the request; tip.doDismiss() runs on both callback paths.
     */
    public static void fetchRedpacket(AppCompatActivity activity, ChatsServiceBackend.Message message, RedPacketDialogUtil.RedPacketListener listener) {
        // Reports the message key before the request is sent, whatever the outcome.
        Map<String, String> customValue = ImmutableMap.of(
                "roomType", Strings.nullToEmpty(message.roomType),
                "roomId", Strings.nullToEmpty(message.roomId),
                "msgId", "" + message.offset,
                "msgUid", Strings.nullToEmpty(message.from));
        AdRecordUtils.report(customValue);

        // An empty-text wait dialog blocks the screen until either callback dismisses it.
        TipDialog tip = WaitDialog.show(activity, "");
        ChatsServiceBackend service = ApiClient.getInstance().create(ChatsServiceBackend.class);
        service.getRedpacket(message.param0, false).enqueue(new ApiCallback<ChatsServiceBackend.GetRedpacketRes>(activity) {
            @Override
            public void onResponse(retrofit2.Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                tip.doDismiss();

                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(activity, "网络异常请稍后再试");
                    return;
                }

                // Uses the same AdRecordUtils.check condition as tryOpen, so an ad is preloaded
                // only when tryOpen will show one.
                if (response.body().requireAd && !AdRecordUtils.check(Strings.nullToEmpty(message.roomType), Strings.nullToEmpty(message.roomId), "" + message.offset, "", 1)) {
                    RewardVideoManager.preload(activity);
                }

                RedPacketDialogUtil.showDialog(activity, message, response.body(), listener);
            }

            @Override
            public void onFailure(retrofit2.Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable throwable) {
                ToastUtils.show(activity, "网络异常请稍后再试");
                tip.doDismiss();
            }
        });
    }


    /**
     * Callback set for the caller. onCompleted fires when the dialog is dismissed, carrying
     * whether an open was started.
     */
    public interface RedPacketListener {
        void onStateChanged(int state, String message);

        void onCompleted(int state, String message, boolean opening);

        void onAdShow();
    }

    /**
     * Logs a dialog event under a fixed "RedpackDialog" category with zeroed numeric fields.
     */
    public static void reportEvent(String primary, String tab, Map<String, String> options) {
        Reporter.addLog("RedpackDialog", "", 0, 0, primary, tab, options);
    }

    /**
     * The holder is the binder, so onBind runs when the layout is inflated.
     */
    public static void showRedpacketDialog(AppCompatActivity activity, ChatsServiceBackend.Message message, ChatsServiceBackend.GetRedpacketRes res, RedPacketDialogUtil.RedPacketListener listener) {
        CustomDialog.show(activity, R.layout.redpacket_new, new RedPacketDialogHolder(res, message, activity, listener)).show();
    }


}
