// Stand-in for XPopup's LoadingPopupView: the given layout (or a spinner with the title) centred on the shade.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    public LoadingPopupView(Context context, CharSequence title, int layoutId) {
        super(context);
        View content;
        if (layoutId != 0) {
            content = LayoutInflater.from(context).inflate(layoutId, this, false);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.addView(new ProgressBar(context));
            if (title != null) {
                TextView text = new TextView(context);
                text.setText(title);
                text.setTextColor(Color.WHITE);
                box.addView(text);
            }
            content = box;
        }
        content.setClickable(true);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
