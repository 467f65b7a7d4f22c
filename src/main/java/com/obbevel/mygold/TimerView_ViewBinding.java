/*
 * ButterKnife binding for TimerView. The constructor finds the four bound views in the source view
 * and assigns them to the target, failing if any view is missing or has the wrong type; unbind
 * clears them.
 */
package com.obbevel.mygold;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.duoduo.R;

public class TimerView_ViewBinding implements Unbinder {
    public TimerView target;

    @UiThread
    public TimerView_ViewBinding(TimerView target, View source) {
        this.target = target;

        target.imageLoading = Utils.findRequiredViewAsType(source, R.id.image_loading, "field 'imageLoading'",
                LottieAnimationView.class);
        target.completeView = Utils.findRequiredViewAsType(source, R.id.image_complete, "field 'completeView'",
                LottieAnimationView.class);
        target.nlView = Utils.findRequiredViewAsType(source, R.id.image_nl, "field 'nlView'",
                LottieAnimationView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        TimerView target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.imageLoading = null;
        target.completeView = null;
        target.nlView = null;
        target.textView = null;
    }
}
