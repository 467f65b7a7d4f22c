/*
 * Builds a rounded, translucent-black text bubble hosted in its own PopupWindow. show measures the
 * bubble, centres it horizontally on an anchor and schedules its dismissal.
 */
package app.common.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short message bubble shown over (position 0) or under an anchor view, gone after a while.
 */
public class ToastView extends TextView {
    private final PopupWindow popup;

    public ToastView(Context context) {
        super(context);
        // Padding and corner radius are given in dp and scaled by density, so 10 dp is 30 px at
        // density 3.
        float d = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(13);
        setGravity(Gravity.CENTER);
        setPadding((int) (10 * d), (int) (6 * d), (int) (10 * d), (int) (6 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * d);
        setBackground(bg);
        // The popup wraps this view, so the bubble's size comes from its text and padding.
        popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** seconds 0 means the default 1.5 s. */
    public static ToastView show(Context context, View anchor, String message, int position, int seconds) {
        ToastView view = new ToastView(context != null ? context : anchor.getContext());
        view.setText(message);
        // An anchor not attached to a window has no token; the bubble is then not shown, but it is
        // still returned.
        if (anchor.getWindowToken() != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Centres the bubble on the anchor: an anchor 300 px wide and a bubble 100 px wide
            // give an x offset of 100.
            int x = (anchor.getWidth() - view.getMeasuredWidth()) / 2;
            // showAsDropDown places the popup below the anchor, so position 0 shifts it up by the
            // anchor's height plus the bubble's to sit just above; any other position leaves it
            // directly below.
            int y = position == 0 ? -anchor.getHeight() - view.getMeasuredHeight() : 0;
            view.popup.showAsDropDown(anchor, x, y);
            // A seconds value of 2 gives 2000 ms; zero or negative falls back to 1500 ms.
            view.postDelayed(view::dismiss, seconds > 0 ? seconds * 1000L : 1500);
        }
        return view;
    }

    public void dismiss() {
        // Checking isShowing lets dismiss run safely after the popup has already closed.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
