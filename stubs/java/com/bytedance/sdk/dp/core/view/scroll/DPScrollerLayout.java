// Stand-in for the DP content SDK's article scroller: a ScrollView (one child holding the page)
// that reports every vertical scroll to its listener f; n() reports the current position again.
package com.bytedance.sdk.dp.core.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DPScrollerLayout extends ScrollView {
    private f listener;

    public interface f {
        void a(View child, int clampedY, int scrollY, int oldY);
    }

    public DPScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalScrollChangeListener(f listener) {
        this.listener = listener;
    }

    public int getOwnScrollY() {
        return getScrollY();
    }

    public void n() {
        if (listener != null) {
            listener.a(this, getScrollY(), getScrollY(), getScrollY());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.a(this, t, t, oldt);
        }
    }
}
