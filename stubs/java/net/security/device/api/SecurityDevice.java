// Stand-in for Alibaba device security: init succeeds (10000) and the session is a local token.
package net.security.device.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SecurityDevice {
    public static final int SUCCESS = 10000;
    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private final String token = UUID.randomUUID().toString();

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the key and always reports SUCCESS; the real SDK can fail.
     */
    public void init(Context context, String appKey, SecurityInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinish(SUCCESS));
    }

    public SecuritySession getSession() {
        SecuritySession session = new SecuritySession();
        session.code = SUCCESS;
        session.session = token;
        return session;
    }
}
