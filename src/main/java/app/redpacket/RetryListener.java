/*
 * Open-button handler that re-runs the holder's open decision on every tap.
 */
package app.redpacket;

import android.view.View;

public class RetryListener implements View.OnClickListener {
    final RedPacketDialogHolder holder;

    public RetryListener(RedPacketDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.retryOpen();
    }
}
