/*
 * A text view that draws its text with the iconfont.ttf typeface from the app's assets.
 */
package com.obbevel.mygold.comment;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class IconFontTextView extends AppCompatTextView {
    /**
     * This field is static, so it is shared by every instance, and each constructor loads the font
     * again and overwrites it.
     */
    public static Typeface iconTypeface;
    public boolean iconFontReady = false;

    public IconFontTextView(Context context) {
        super(context);
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "iconfont.ttf");
        setTypeface(iconTypeface);
    }

    public IconFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(), "iconfont.ttf");
        setTypeface(iconTypeface);
    }
}
