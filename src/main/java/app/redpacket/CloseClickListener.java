package app.redpacket;

import android.view.View;

import f.j.a.c.b_2;

public class CloseClickListener implements View.OnClickListener {
    final b_2 dialog;
    final RedPacketDialogHolder holder;


    public CloseClickListener(RedPacketDialogHolder holder, b_2 dialog) {
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // opening is cleared first, so a later onCompleted reports it as false.
        this.holder.setOpening(false);
        this.dialog.g();
    }
}
