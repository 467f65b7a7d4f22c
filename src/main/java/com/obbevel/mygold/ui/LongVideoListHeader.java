/*
 * Builds one TextView tab per FeedKind inside a LinearLayout that scrolls horizontally. The tab
 * whose id equals the current id is drawn larger, bold and black, and all others are gray. A tap
 * rebuilds the whole row with the tapped kind as current and then informs the listener, so the
 * header keeps its own selection without the caller calling setKinds again.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.mygold.service.FeedsServiceBackend.FeedKind;

import java.util.List;

/**
 * A scrollable row of the feed kinds; the current one is bold. A tap selects a kind.
 */
public class LongVideoListHeader extends HorizontalScrollView {
    public interface OnItemClickListener {
        void onItemClick(FeedKind kind);
    }

    private final LinearLayout tabs;
    private OnItemClickListener listener;

    public LongVideoListHeader(Context context) {
        this(context, null);
    }

    public LongVideoListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setKinds(List<FeedKind> kinds, String currentKindId) {
        // Old tabs are cleared before the null check, so passing null leaves an empty row.
        tabs.removeAllViews();
        if (kinds == null) {
            return;
        }
        // This is 12 dp in pixels. At density 3 it is 36, so each tab gets 36 px of left and right
        // padding and 18 px of top and bottom padding.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (FeedKind kind : kinds) {
            TextView tab = new TextView(getContext());
            tab.setText(kind.name);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            // A kind with a null id is never current, even when currentKindId is also null.
            boolean current = kind.id != null && kind.id.equals(currentKindId);
            tab.setTextSize(current ? 17 : 15);
            tab.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setTextColor(current ? Color.BLACK : Color.GRAY);
            tab.setOnClickListener(v -> {
                // The rebuild reuses the same list the tabs were made from. The listener is called
                // afterwards, so it already sees the new styling.
                setKinds(kinds, kind.id);
                if (listener != null) {
                    listener.onItemClick(kind);
                }
            });
            tabs.addView(tab);
        }
    }
}
