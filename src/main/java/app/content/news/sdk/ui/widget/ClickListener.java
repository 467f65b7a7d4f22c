package app.content.news.sdk.ui.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on a single click and ignores a second one within half a second.
 */
public abstract class ClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return;
        }
        lastClick = now;
        onSingleClick();
    }

    public void onSingleClick() {
    }
}
