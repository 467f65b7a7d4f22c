// Stand-in for BaseRecyclerViewAdapterHelper v2's MultiTypeDelegate: item -> view type -> row layout.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T item);

    public final int getDefItemViewType(T item) {
        return getItemType(item);
    }

    public final int getLayoutId(int viewType) {
        // Unregistered types give 0 here; the library returns TYPE_NOT_FOUND.
        return layouts.get(viewType);
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }
}
