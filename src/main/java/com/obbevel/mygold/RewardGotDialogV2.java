package com.obbevel.mygold;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.CustomDialog;
import com.obbevel.duoduo.R;

/**
 * The "coins received" dialog of the read timer: the amount and the new balance. The dialog is
 * returned unshown; onClosed runs when it is gone. adMode/adCode name the reward ad the server
 * would attach; this dialog plays none.
 */
public final class RewardGotDialogV2 {
    private RewardGotDialogV2() {
    }

    public static CustomDialog showRewardGot(Activity activity, String source, int amount, String balance, int adMode, String adCode) {
        return showRewardGotWithCallback(activity, source, amount, balance, adMode, adCode, null);
    }

    public static CustomDialog showRewardGotWithCallback(Activity activity, String source, int amount, String balance, int adMode, String adCode, Runnable onClosed) {
        CustomDialog dialog = CustomDialog.build((AppCompatActivity) activity, R.layout.s_dialog_reward, (d, v) -> {
            ((TextView) v.findViewById(R.id.title)).setText("+" + amount + " 金币");
            ((TextView) v.findViewById(R.id.desc)).setText("当前金币 " + Strings.nullToEmpty(balance));
            v.findViewById(R.id.ok).setOnClickListener(b -> d.doDismiss());
        });
        dialog.setCancelable(false);
        if (onClosed != null) {
            dialog.setOnDismissListener(onClosed::run);
        }
        return dialog;
    }
}
