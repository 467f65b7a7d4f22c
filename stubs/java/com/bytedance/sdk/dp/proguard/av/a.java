// Stand-in for the DP content SDK's grid spacing decoration (the SDK's own shrunk name):
// spaceDp around each cell; color -1 draws no divider.
package com.bytedance.sdk.dp.proguard.av;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class a extends RecyclerView.ItemDecoration {
    private final int half;

    public a(Context context, int color, int spaceDp) {
        half = Math.round(spaceDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
