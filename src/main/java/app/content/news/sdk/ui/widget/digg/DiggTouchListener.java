package app.content.news.sdk.ui.widget.digg;

import android.view.MotionEvent;
import android.view.View;

/** A like button's touches: onDiggTouch may take them (a held burst); else a tap is a digg click. */
public abstract class DiggTouchListener implements View.OnTouchListener {
    public abstract void onDiggClick(View v);

    public abstract boolean onDiggTouch(View v, MotionEvent event);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (onDiggTouch(v, event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onDiggClick(v);
        }
        return true;
    }
}
