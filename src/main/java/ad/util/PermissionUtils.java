/*
 * Answers runtime-permission questions: a general granted check, and the phone-state and device-id
 * checks built on it.
 */
package ad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted, so a caller holding a context that may be gone
        // gets false instead of a crash.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** Device ids (IMEI, ICCID, MAC) are readable: phone-state granted and before Android 10. */
    public static boolean canReadDeviceInfo(Context context) {
        // Both conditions must hold, so from Android 10 on this is false even when phone-state is
        // granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasPhoneStatePermission(context);
    }
}
