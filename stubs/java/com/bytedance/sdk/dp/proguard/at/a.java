// Stand-in for the DP content SDK's base list adapter (the SDK's own shrunk name): holds the
// items and sends item taps and long presses to its listener c.
package com.bytedance.sdk.dp.proguard.at;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class a extends RecyclerView.Adapter<com.bytedance.sdk.dp.proguard.au.a> {
    protected final Context context;
    private final List<Object> items = new ArrayList<>();
    private c listener;

    public interface c {
        boolean a(View view, Object data, com.bytedance.sdk.dp.proguard.au.a holder, int position);

        void b(View view, Object data, com.bytedance.sdk.dp.proguard.au.a holder, int position);
    }

    public a(Context context) {
        this.context = context;
    }

    public void i(c listener) {
        this.listener = listener;
    }

    public void n(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(com.bytedance.sdk.dp.proguard.au.a holder, int position) {
        Object item = items.get(position);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.b(v, item, holder, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.a(v, item, holder, holder.getAdapterPosition()));
    }
}
