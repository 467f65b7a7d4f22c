/*
 * Hands news code the context returned by the host Application's get.
 */
package app.content.news.sdk.core.global;

import android.content.Context;

import com.obbevel.mygold.Application;

public final class AppContext {
    public static Context getContext() {
        return Application.get();
    }
}
