/*
 * Gives an image view an endless pulsing scale animation while it is attached to a window. The
 * animator set is built once, on the first attach, and kept in a field. Later attaches restart
 * that same set, and each detach ends it.
 */
package com.obbevel.mygold.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class BreatheImageView extends AppCompatImageView {

    /**
     * Null until the first attach. It is public, so outside code can reach the same animation.
     */
    public AnimatorSet set;

    public BreatheImageView(@NonNull Context context) {
        super(context);
    }

    public BreatheImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BreatheImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


        // Built only once, so a view that is attached again reuses these animators instead of
        // adding new ones on the same properties.
        if (set == null) {
            set = new AnimatorSet();

            // Each axis runs from 1.05 to 0.95 in 400 ms and REVERSE plays it back, so one full
            // breath takes 800 ms and repeats without end.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.05f, 0.95f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.05f, 0.95f);
            scaleX.setRepeatMode(ObjectAnimator.REVERSE);
            scaleY.setRepeatMode(ObjectAnimator.REVERSE);
            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
            scaleX.setDuration(400);
            scaleY.setDuration(400);

            // X and Y start together, so the image scales evenly.
            set.play(scaleX).with(scaleY);
        }
        set.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (set != null) {
            // Stops the infinite animators when the view leaves the window. The set stays in the
            // field for the next attach.
            set.end();
        }
    }
}
