/*
 * Shows toasts through showToast, which both show and showReward go through and which returns
 * without showing anything for a null context or empty text. The toast is built on the application
 * context rather than the caller's context.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {
    /** Shows a short toast; empty text shows nothing. */
    public static void show(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /** A reward notice: the message, then the reward earned. */
    public static void showReward(Activity activity, String message, Object reward) {
        // With message "Signed in" and reward 50 the text is "Signed in +50". With a null message
        // it is "+50", and with both empty the text stays empty and showToast shows nothing.
        String text = TextUtils.isEmpty(message) ? "" : message;
        if (reward != null && !TextUtils.isEmpty(reward.toString())) {
            text += (text.isEmpty() ? "" : " ") + "+" + reward;
        }
        showToast(activity, text, Toast.LENGTH_LONG);
    }
}
