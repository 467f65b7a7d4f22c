// Stand-in for kongzue DialogV3's TipDialog: a dark box with a spinner and a short text.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {
    protected CharSequence message;

    @Override
    protected View createView() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth(dp(110));
        box.setMinimumHeight(dp(110));
        box.setPadding(dp(16), dp(16), dp(16), dp(16));
        box.setBackground(roundRect(Color.argb(200, 0, 0, 0), 10));
        // Every box here holds a spinner; the library's TipDialog can show a success, warning or
        // error icon in its place.
        box.addView(new ProgressBar(context));
        if (message != null && message.length() > 0) {
            TextView text = text(message, 14, Color.WHITE);
            text.setPadding(0, dp(8), 0, 0);
            box.addView(text);
        }
        FrameLayout frame = new FrameLayout(context);
        frame.addView(box, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return frame;
    }
}
