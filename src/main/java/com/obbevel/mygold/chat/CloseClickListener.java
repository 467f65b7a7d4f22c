package com.obbevel.mygold.chat;

import android.view.View;

import com.kongzue.dialog.v3.CustomDialog;

/**
 * Handler for the sign-in result dialog's close button; it only dismisses that dialog.
 */
public class CloseClickListener implements View.OnClickListener {
    public final SignInDialogBinder binder;
    public final CustomDialog dialog;

    public CloseClickListener(SignInDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
    }
}
