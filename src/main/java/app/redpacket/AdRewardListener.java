/*
 * Bridges reward-video callbacks back into an open red packet dialog. When the ad either finishes
 * unskipped or fails to load, it swaps the open button for the spinning coin, marks the holder as
 * opening and starts the server open through RedPacketDialogUtil. The toast it receives is
 * cancelled once the ad shows or finishes, and onShow forwards to the caller's listener.
 */
package app.redpacket;

import android.view.View;
import android.widget.Toast;

import com.kongzue.dialog.v3.CustomDialog;
import app.ad.RewardVideoAd;

public class AdRewardListener implements RewardVideoAd.AdListener {
    final RedPacketDialogHolder holder;
    final CustomDialog dialog;
    final Toast toast;

    public AdRewardListener(RedPacketDialogHolder holder, CustomDialog dialog, Toast toast) {
        this.holder = holder;
        this.dialog = dialog;
        this.toast = toast;
    }

    @Override
    public void onAdFinished(boolean skip) {
        // A skipped ad does nothing, so the dialog stays as it was and the packet is not opened.
        if (!skip) {
            toast.cancel();
            this.holder.openButton.setVisibility(View.INVISIBLE);
            this.holder.coinView.setVisibility(View.VISIBLE);
            this.holder.setOpening(true);
            RedPacketDialogUtil.openRedpacketInView(this.holder.activity, this.dialog, this.holder.rootView, this.holder.res, this.holder.listener, false);
        }
    }

    @Override
    public void onAdFailed() {
        this.holder.openButton.setVisibility(View.INVISIBLE);
        this.holder.coinView.setVisibility(View.VISIBLE);
        this.holder.setOpening(true);
        // A failed ad still opens the packet, but passes mustOpen as true where the finished path
        // passes false.
        RedPacketDialogUtil.openRedpacketInView(this.holder.activity, this.dialog, this.holder.rootView, this.holder.res, this.holder.listener, true);
        // Clears SoundPlayer's shared silenced flag so later sounds such as the gold sound can
        // play.
        SoundPlayer.unsilence();
    }

    @Override
    public void onShow() {
        toast.cancel();
        if (this.holder.listener != null) {
            this.holder.listener.onAdShow();
        }
    }
}
