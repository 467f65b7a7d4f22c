// Stand-in for the DP content SDK page-status overlay: b() loading, d() error (tap retries),
// e() hidden.
package com.bytedance.sdk.dp.core.bunewsdetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DPNewsStatusView extends FrameLayout {
    private final TextView text;
    private View.OnClickListener retryListener;

    public DPNewsStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (retryListener != null && "加载失败，点击重试".contentEquals(text.getText())) {
                retryListener.onClick(v);
            }
        });
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void b() {
        text.setText("加载中…");
        setVisibility(VISIBLE);
    }

    public void d() {
        text.setText("加载失败，点击重试");
        setVisibility(VISIBLE);
    }

    public void e() {
        setVisibility(GONE);
    }
}
