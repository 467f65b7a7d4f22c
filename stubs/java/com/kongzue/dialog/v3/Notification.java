// Stand-in for kongzue DialogV3's Notification: a banner over the top of the activity that hides itself.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnNotificationClickListener;
import com.kongzue.dialog.util.DialogSettings;

public class Notification {
    public enum Mode { TOAST, FLOATING_WINDOW }

    public enum DURATION_TIME { SHORT, LONG }

    public static Mode mode = Mode.TOAST;

    private View view;
    private OnNotificationClickListener onNotificationClickListener;
    private OnDismissListener onDismissListener;

    /**
     * The style argument is never read, so every style gets the same white card here, while the
     * library draws the banner in the chosen style.
     */
    public static Notification show(Context context, CharSequence title, CharSequence message, int iconResId, DialogSettings.STYLE style, DURATION_TIME durationTime) {
        Notification notification = new Notification();
        if (!(context instanceof Activity)) {
            Toast.makeText(context, title + "\n" + message, Toast.LENGTH_SHORT).show();
            return notification;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad);
        box.setBackground(bg);
        box.setElevation(pad / 2f);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResId);
        box.addView(icon, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.getPaint().setFakeBoldText(true);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setMaxLines(2);
        texts.addView(titleView);
        texts.addView(messageView);
        box.addView(texts);
        box.setOnClickListener(v -> {
            if (notification.onNotificationClickListener != null) notification.onNotificationClickListener.onClick();
            notification.dismiss();
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        lp.setMargins(pad, (int) (36 * density), pad, 0);
        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(box, lp);
        notification.view = box;
        box.postDelayed(notification::dismiss, durationTime == DURATION_TIME.LONG ? 4000 : 2000);
        return notification;
    }

    public Notification setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.onNotificationClickListener = listener;
        return this;
    }

    public Notification setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public void dismiss() {
        if (view == null) return;
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        if (onDismissListener != null) onDismissListener.onDismiss();
    }
}
