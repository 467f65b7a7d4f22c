/*
 * Handles the "more" link on an already-handled packet: it dismisses the dialog and opens
 * RedPacketOpenedActivity with the packet details held in the holder's response.
 */
package app.redpacket;

import android.content.Intent;
import android.view.View;

import com.obbevel.mygold.chat.RedPacketOpenedActivity;

import com.kongzue.dialog.v3.CustomDialog;

public class OpenRedpacketDetailListener implements View.OnClickListener {
    final CustomDialog dialog;
    final RedPacketDialogHolder holder;


    public OpenRedpacketDetailListener(RedPacketDialogHolder holder, CustomDialog dialog) {
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Set before doDismiss so the dismiss callback reports opening as true to the caller's
        // listener.
        this.holder.setOpening(true);
        this.dialog.doDismiss();

        // Extra keys must match those openRedpacket sends to RedPacketOpenedActivity.
        final Intent intent = new Intent(holder.activity, RedPacketOpenedActivity.class);
        intent.putExtra("id", holder.res.id);
        intent.putExtra("avatar", holder.res.avatar);
        intent.putExtra("title", holder.res.title);
        intent.putExtra("desc", holder.res.desc);
        intent.putExtra("reward", holder.res.reward);
        intent.putExtra("balance", holder.res.balance);
        holder.activity.startActivity(intent);
    }
}
