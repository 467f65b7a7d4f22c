package app.content.news.sdk.core.ad;

import android.view.View;
import android.widget.FrameLayout;

public final class AdViewUtils {
    /** A filled slot shows, with a little room around the ad. */
    public static void applyStyle(FrameLayout container) {
        container.setPadding(0, 16, 0, 16);
        container.setVisibility(View.VISIBLE);
    }
}
