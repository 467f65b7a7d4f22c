package ui.click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within half a second.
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
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
