/*
 * Fills the sign-in result dialog from the response and wires its two buttons: close only
 * dismisses, and the action button hands this binder and the dialog to ActionClickListener. The
 * binder keeps the callback and response so those listeners can reach the activity, message and
 * sign-in info.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import android.widget.TextView;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.google.common.base.Strings;
import com.kongzue.dialog.v3.CustomDialog;

public class SignInDialogBinder implements CustomDialog.OnBindView {
    public final SignInCallback callback;
    public final ChatsServiceBackend.GetSignInInfoRes signInInfo;

    public SignInDialogBinder(SignInCallback callback, ChatsServiceBackend.GetSignInInfoRes signInInfo) {
        this.callback = callback;
        this.signInInfo = signInInfo;
    }

    @Override
    public void onBind(CustomDialog dialog, View v) {
        v.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this, dialog));
        TextView buttonText = v.findViewById(R.id.button);
        TextView desc = v.findViewById(R.id.desc);
        TextView title = v.findViewById(R.id.title);
        TextView amount = v.findViewById(R.id.amount);
        // Null fields in the response are shown as empty text.
        buttonText.setText(Strings.nullToEmpty(signInInfo.button));
        desc.setText(Strings.nullToEmpty(signInInfo.desc));
        title.setText(Strings.nullToEmpty(signInInfo.title));
        amount.setText(Strings.nullToEmpty(signInInfo.amount));
        buttonText.setOnClickListener(new ActionClickListener(this, dialog));
    }
}
