package app.redpacket;

import f.j.a.a.d_2;
import f.j.a.c.b_2;
import app.util.EventBusRegistrar;

public class DismissListener implements d_2 {
    final RedPacketDialogHolder holder;
    final b_2.a_2 binder;

    public DismissListener(RedPacketDialogHolder holder, b_2.a_2 binder) {
        this.holder = holder;
        this.binder = binder;
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, whether or not the holder was registered.
        EventBusRegistrar.unregister(binder);
        if (this.holder.listener != null) {
            // opening tells the caller whether the packet was opened or viewed.
            this.holder.listener.onCompleted(this.holder.res.state, this.holder.res.message, holder.isOpening());
        }
    }
}
