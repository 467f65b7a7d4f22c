package com.obbevel.mygold.chat;

import android.view.View;
import android.widget.TextView;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import f.f.b.a.q;
import f.j.a.c.b_2;

/**
 * Fills the sign-in result dialog from the server response and wires its close and action buttons.
 * Both listeners reach the callback and response through this binder.
 */
public class SignInDialogBinder implements b_2.a_2 {
    public final SignInCallback callback;
    public final ChatsServiceBackend.GetSignInInfoRes signInInfo;

    public SignInDialogBinder(SignInCallback callback, ChatsServiceBackend.GetSignInInfoRes signInInfo) {
        this.callback = callback;
        this.signInInfo = signInInfo;
    }

    @Override
    public void b(b_2 dialog, View v) {
        v.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this, dialog));
        TextView buttonText = v.findViewById(R.id.button);
        TextView desc = v.findViewById(R.id.desc);
        // This id comes from butterknife's R class, not the app's.
        TextView title = v.findViewById(butterknife.R.id.title);
        TextView amount = v.findViewById(R.id.amount);
        buttonText.setText(q.d(signInInfo.button));
        desc.setText(q.d(signInInfo.desc));
        title.setText(q.d(signInInfo.title));
        amount.setText(q.d(signInInfo.amount));
        buttonText.setOnClickListener(new BuyClickListener(this, dialog));
    }
}
