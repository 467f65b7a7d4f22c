// Stand-in for XPopup's BasePopupView: a full-window layer over the activity holding the popup content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;

    public BasePopupView(Context context) {
        super(context);
    }

    public BasePopupView show() {
        if (getParent() != null) return this;
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The shade is set at once here, while XPopup fades it in.
        setBackgroundColor(hasShadowBg ? 0x7f000000 : 0);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (dismissOnBackPressed && event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        });
        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(this, new LayoutParams(-1, -1));
        requestFocus();
        return this;
    }

    public void dismiss() {
        // Removal is immediate here, while XPopup first plays the dismiss animation.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    // Dismisses once the popup has finished appearing; it appears at once here.
    public void smartDismiss() {
        dismiss();
    }
}
