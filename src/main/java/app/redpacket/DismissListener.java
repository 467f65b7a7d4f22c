/*
 * Runs when the red packet dialog goes away, undoing the holder's event-bus registration and
 * reporting the packet's final state, message and opening flag to the caller's listener.
 */
package app.redpacket;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.CustomDialog;
import app.common.core.util.EventBusRegistrar;

public class DismissListener implements OnDismissListener {
    final RedPacketDialogHolder holder;
    final CustomDialog.OnBindView binder;

    public DismissListener(RedPacketDialogHolder holder, CustomDialog.OnBindView binder) {
        this.holder = holder;
        this.binder = binder;
    }

    @Override
    public void onDismiss() {
        // binder is the same holder object passed as holder, so this reverses the registration
        // made in onBind.
        EventBusRegistrar.unregister(binder);
        if (this.holder.listener != null) {
            this.holder.listener.onCompleted(this.holder.res.state, this.holder.res.message, holder.isOpening());
        }
    }
}
