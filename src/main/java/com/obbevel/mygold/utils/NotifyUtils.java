/*
 * Reports whether this app may post notifications and opens the system page where the user can
 * turn them on. isEnabled reads the current setting through NotificationManagerCompat on each
 * call.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public final class NotifyUtils {
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the system page where the user can allow this app's notifications. */
    public static void openSettings(Activity activity) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists from API 26, and the package extra selects this
        // app's page.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
