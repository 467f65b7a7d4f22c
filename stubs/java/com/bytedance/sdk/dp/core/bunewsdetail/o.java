// Stand-in for the DP content SDK search-word adapter (the SDK's own shrunk name): one text cell
// per word, shown with the item's toString().
package com.bytedance.sdk.dp.core.bunewsdetail;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class o extends com.bytedance.sdk.dp.proguard.at.a {
    public o(Context context) {
        super(context);
    }

    @Override
    public com.bytedance.sdk.dp.proguard.au.a onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        cell.setPadding(16, 16, 16, 16);
        return new com.bytedance.sdk.dp.proguard.au.a(cell);
    }

    @Override
    public void onBindViewHolder(com.bytedance.sdk.dp.proguard.au.a holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(String.valueOf(getItem(position)));
    }
}
