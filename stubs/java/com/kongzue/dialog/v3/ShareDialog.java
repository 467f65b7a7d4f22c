// Stand-in for kongzue DialogV3's ShareDialog; only its share-target Item is used.
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ShareDialog {
    public static class Item {
        public Drawable icon;
        public String text;

        public Item(Context context, int iconResId, String text) {
            this.icon = context.getResources().getDrawable(iconResId, context.getTheme());
            this.text = text;
        }
    }
}
