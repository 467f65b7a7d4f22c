/*
 * Close-button handler that dismisses the red packet dialog and records that no opening is under
 * way.
 */
package app.redpacket;

import android.view.View;

import com.kongzue.dialog.v3.CustomDialog;

public class CloseClickListener implements View.OnClickListener {
    final CustomDialog dialog;
    final RedPacketDialogHolder holder;


    public CloseClickListener(RedPacketDialogHolder holder, CustomDialog dialog) {
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Must run before doDismiss, because DismissListener reads this flag and passes it to
        // onCompleted.
        this.holder.setOpening(false);
        this.dialog.doDismiss();
    }
}
