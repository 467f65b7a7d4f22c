package app.news.detail;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty slot in the action bar where a disabled action would be. */
public class PlaceholderButton extends FrameLayout {
    public PlaceholderButton(Context context) {
        super(context);
    }
}
