/*
 * A FrameLayout built in code that holds one centred horizontal row: an icon and, 8 px to its
 * right, a label. The setters work directly on those two children.
 */
package app.news.detail;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A like/favor/share button of the action bar: an icon beside its label. */
public class ActionButton extends FrameLayout {
    private final ImageView icon;
    private final TextView text;

    public ActionButton(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setPadding(8, 0, 0, 0);
        box.addView(icon);
        box.addView(text);
        // The row fills the whole frame, so its centre gravity centres the icon and label inside
        // the button.
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Uses LinearLayout.LayoutParams because the icon's parent is the LinearLayout row, not this
     * frame.
     */
    public void setIconSize(int width, int height) {
        icon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}
