/*
 * Text view that pulses while attached to a window. It scales both axes together between 1.05 and
 * 0.95, reversing every 400 ms without end. The AnimatorSet is built on first attach and reused
 * afterwards; it is started on each attach and ended on detach.
 */
package com.obbevel.mygold.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class BreatheTextView extends AppCompatTextView {
    public BreatheTextView(Context context) {
        super(context);
    }

    public BreatheTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BreatheTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public AnimatorSet animatorSet;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check keeps one set across detach and reattach, so later attaches restart it
        // instead of building new animators.
        if(animatorSet == null) {
            animatorSet = new AnimatorSet();

            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.05f, 0.95f);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.05f, 0.95f);
            animatorScaleX.setRepeatMode(ValueAnimator.REVERSE);
            animatorScaleY.setRepeatMode(ValueAnimator.REVERSE);
            animatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
            animatorScaleY.setRepeatCount(ValueAnimator.INFINITE);

            animatorScaleX.setDuration(400);
            animatorScaleY.setDuration(400);

            // Playing both animators together keeps width and height scaling in proportion.
            animatorSet.play(animatorScaleX).with(animatorScaleY);

        }
        animatorSet.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animatorSet != null) {
            animatorSet.end();
        }
    }
}
