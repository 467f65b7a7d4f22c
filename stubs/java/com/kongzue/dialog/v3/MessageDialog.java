// Stand-in for kongzue DialogV3's MessageDialog: title, message, OK and optional cancel button.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.TextInfo;

public class MessageDialog extends BaseDialog {
    private CharSequence title;
    private CharSequence message;
    private CharSequence okButton;
    private CharSequence cancelButton;
    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private TextView titleView;
    private TextView messageView;
    private TextView okView;
    private TextView cancelView;

    public static MessageDialog show(AppCompatActivity context, CharSequence title, CharSequence message) {
        return show(context, title, message, "确定", null);
    }

    public static MessageDialog show(AppCompatActivity context, CharSequence title, CharSequence message, CharSequence okButton) {
        return show(context, title, message, okButton, null);
    }

    public static MessageDialog show(AppCompatActivity context, CharSequence title, CharSequence message, CharSequence okButton, CharSequence cancelButton) {
        MessageDialog dialog = new MessageDialog();
        dialog.context = context;
        dialog.title = title;
        dialog.message = message;
        dialog.okButton = okButton;
        dialog.cancelButton = cancelButton;
        dialog.showDialog(Gravity.CENTER, false);
        return dialog;
    }

    /**
     * Unlike the library, which inflates a layout themed by DialogSettings (Material, iOS or
     * Kongzue style), this stub always builds the same plain white box with fixed sizes and
     * colours.
     */
    @Override
    protected View createView() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(roundRect(Color.WHITE, 12));
        titleView = text(title, 17, Color.BLACK);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setPadding(dp(20), dp(20), dp(20), dp(6));
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        messageView = text(message, 14, Color.DKGRAY);
        messageView.setPadding(dp(20), dp(6), dp(20), dp(20));
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        box.addView(titleView);
        box.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        if (cancelButton != null) {
            cancelView = button(cancelButton, Color.GRAY, onCancelClick());
            buttons.addView(cancelView, new LinearLayout.LayoutParams(0, dp(48), 1));
        }
        okView = button(okButton, Color.rgb(0, 122, 255), onOkClick());
        buttons.addView(okView, new LinearLayout.LayoutParams(0, dp(48), 1));
        box.addView(buttons);
        LinearLayout frame = new LinearLayout(context);
        frame.setPadding(dp(40), 0, dp(40), 0);
        frame.addView(box, new LinearLayout.LayoutParams(-1, -2));
        return frame;
    }

    private TextView button(CharSequence label, int color, View.OnClickListener click) {
        TextView view = text(label, 16, color);
        view.setOnClickListener(click);
        return view;
    }

    private View.OnClickListener onOkClick() {
        return v -> {
            if (onOkButtonClickListener == null || !onOkButtonClickListener.onClick(this, v)) doDismiss();
        };
    }

    private View.OnClickListener onCancelClick() {
        return v -> {
            if (onCancelButtonClickListener == null || !onCancelButtonClickListener.onClick(this, v)) doDismiss();
        };
    }

    public MessageDialog setButtonPositiveTextInfo(TextInfo textInfo) {
        useTextInfo(okView, textInfo);
        return this;
    }

    public MessageDialog setButtonTextInfo(TextInfo textInfo) {
        useTextInfo(cancelView, textInfo);
        return this;
    }

    public MessageDialog setMessageTextInfo(TextInfo textInfo) {
        useTextInfo(messageView, textInfo);
        return this;
    }

    public MessageDialog setOkButton(String okButton) {
        this.okButton = okButton;
        if (okView != null) okView.setText(okButton);
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }
}
