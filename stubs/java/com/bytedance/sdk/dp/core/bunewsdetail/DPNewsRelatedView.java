// Stand-in for the DP content SDK "related news" list: one text row per item; a(pos) greys the
// row the reader opened. The listener is the app's related-list listener, kept for the host.
package com.bytedance.sdk.dp.core.bunewsdetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DPNewsRelatedView extends LinearLayout {
    public Object listener;

    public DPNewsRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public void c(List<?> list) {
        removeAllViews();
        if (list == null) {
            return;
        }
        for (Object item : list) {
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(item));
            row.setPadding(0, 16, 0, 16);
            addView(row);
        }
    }

    public void a(int position) {
        if (position >= 0 && position < getChildCount()) {
            ((TextView) getChildAt(position)).setTextColor(Color.GRAY);
        }
    }
}
