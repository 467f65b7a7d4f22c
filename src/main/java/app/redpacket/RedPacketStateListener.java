/*
 * Listener used on the direct open path: it keeps the holder in step with the server's open result
 * and forwards every callback to the caller's listener when one is set.
 */
package app.redpacket;

public class RedPacketStateListener implements RedPacketDialogUtil.RedPacketListener {
    final RedPacketDialogHolder holder;

    public RedPacketStateListener(RedPacketDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStateChanged(int state, String message) {
        // A successful state marks the holder as opening; other states leave the flag as it was.
        if (state == 0) {
            this.holder.setOpening(true);
        }
        // Writes the result into the shared response so DismissListener later reports this state
        // and message.
        this.holder.res.state = state;
        this.holder.res.message = message;
        if (this.holder.listener != null) {
            holder.listener.onStateChanged(state, message);
        }
    }

    @Override
    public void onCompleted(int state, String message, boolean opening) {
        if (this.holder.listener != null) {
            this.holder.listener.onCompleted(state, message, opening);
        }
    }

    @Override
    public void onAdShow() {
        if (this.holder.listener != null) {
            this.holder.listener.onAdShow();
        }
    }
}
