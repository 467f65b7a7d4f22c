package app.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorFactory {
    /** An endless gentle pulse (scale 1 to 1.1 and back) that draws the eye to a button. */
    public static AnimatorSet create(View target) {
        ObjectAnimator x = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f);
        x.setRepeatCount(ValueAnimator.INFINITE);
        y.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(800);
        return set;
    }

    /**
     * Moves target through the keyframes (px): mode 1 along x (a shake), otherwise along y
     * (a bounce). The caller starts it.
     */
    public static ObjectAnimator createAnimator(View target, int mode, int repeatCount, int durationMs, float... keyframes) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, mode == 1 ? "translationX" : "translationY", keyframes);
        animator.setRepeatCount(repeatCount);
        animator.setDuration(durationMs);
        return animator;
    }
}
