// Stand-in for the DP content SDK's list view holder (the SDK's own shrunk name).
package com.bytedance.sdk.dp.proguard.au;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class a extends RecyclerView.ViewHolder {
    public a(View itemView) {
        super(itemView);
    }
}
