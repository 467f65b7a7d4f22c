// Stand-in for kongzue DialogV3's BaseDialog: shows a dialog's view in an android Dialog.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

public abstract class BaseDialog {
    public boolean isShow;
    protected AppCompatActivity context;
    protected Dialog dialog;
    protected boolean cancelable = true;
    protected int styleId;
    protected OnShowListener onShowListener;
    protected OnDismissListener onDismissListener;
    protected OnBackClickListener onBackClickListener;

    protected abstract View createView();

    /**
     * Builds a plain android Dialog around createView and ignores DialogSettings.style, isUseBlur
     * and blurAlpha, which kongzue DialogV3 applies to its dialogs.
     */
    protected void showDialog(int gravity, boolean fullScreen) {
        if (context == null || context.isFinishing()) return;
        // Showing a dialog that is already on screen does nothing.
        if (isShow) return;
        dialog = new Dialog(context, styleId != 0 ? styleId : android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) {
            @Override
            public void onBackPressed() {
                if (onBackClickListener != null && onBackClickListener.onBackClick()) return;
                if (cancelable) doDismiss();
            }
        };
        dialog.setContentView(createView());
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(d -> {
            isShow = false;
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        dialog.show();
        isShow = true;
        if (onShowListener != null) onShowListener.onShow(this);
    }

    protected void updateCancelable() {
        if (dialog == null) return;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    protected int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected GradientDrawable roundRect(int color, float radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(radiusDp));
        return d;
    }

    protected TextView text(CharSequence value, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    protected static void useTextInfo(TextView view, TextInfo info) {
        if (view != null && info != null) info.applyTo(view);
    }
}
