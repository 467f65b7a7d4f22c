// Stand-in for kongzue DialogV3's WaitDialog: a loading TipDialog the back key cannot close.
package com.kongzue.dialog.v3;

import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog extends TipDialog {
    public static WaitDialog show(AppCompatActivity context, String message) {
        WaitDialog dialog = new WaitDialog();
        dialog.context = context;
        dialog.message = message;
        dialog.cancelable = false;
        dialog.showDialog(Gravity.CENTER, false);
        return dialog;
    }
}
