package app.client.core.util;

import android.util.Log;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Process-wide setup done once from Application.onCreate.
 */
public final class AppStartup {
    public static void onAppCreate() {
        // An Rx error that arrives after its subscriber was disposed is logged, not fatal.
        RxJavaPlugins.setErrorHandler(e -> Log.w("AppStartup", "undeliverable rx error", e));
    }
}
