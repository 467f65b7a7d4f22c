/*
 * Fills BottomView's three view fields from the inflated source view and clears them on unbind.
 * The required-view lookups fail on a missing id, naming the field in the error. unbind works
 * once; a second call throws IllegalStateException because target is nulled first.
 */
package com.obbevel.mygold.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.obbevel.duoduo.R;

import butterknife.internal.Utils;

public class BottomView_ViewBinding implements Unbinder {

    public BottomView target;

    @UiThread
    public BottomView_ViewBinding(BottomView target, View source) {
        this.target = target;

        target.tvTabName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'tvTabName'", TextView.class);
        target.tabImage = Utils.findRequiredViewAsType(source, R.id.img_tab, "field 'tabImage'", ImageView.class);
        target.redRedDot = Utils.findRequiredView(source, R.id.red_red_dot, "field 'redRedDot'");
    }

    @Override
    public void unbind() {
        BottomView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind hit the null check above.
        this.target = null;
        target.tvTabName = null;
        target.tabImage = null;
        target.redRedDot = null;
    }
}
