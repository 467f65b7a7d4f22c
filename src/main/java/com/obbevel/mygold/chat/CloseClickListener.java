package com.obbevel.mygold.chat;

import android.view.View;

import f.j.a.c.b_2;

/**
 * Handler for the sign-in result dialog's close button; it only calls g() on that dialog.
 */
public class CloseClickListener implements View.OnClickListener {
    public final SignInDialogBinder binder;
    public final b_2 dialog;

    public CloseClickListener(SignInDialogBinder binder, b_2 dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.g();
    }
}
