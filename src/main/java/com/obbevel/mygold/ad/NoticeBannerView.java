/*
 * Banner that slides up from the bottom edge of its parent, stays for a given delay, then slides
 * down and hides itself. The user can also drag it and flick it away. The animations and the drag
 * code both use the same rest position, the parent height minus the banner's own height. Both
 * slide methods need the parent to be laid out with a non-zero height.
 */
package com.obbevel.mygold.ad;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoticeBannerView extends FrameLayout {
    public NoticeBannerView(@NonNull Context context) {
        super(context);
    }

    public NoticeBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel by adding 0.5 before the cast truncates: at density 3, 5dp
        // gives 15.5, which becomes 15.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void slideOut() {
        View parent = (View) getParent();
        int h = parent.getHeight();
        if(h <= 0) {
            return;
        }

        // A hidden banner is left alone, so the delayed call from slideIn() does nothing once a
        // drag has already dismissed it.
        if(getVisibility() != View.VISIBLE) {
            return;
        }

        animate().y(h).alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            private void hideView() {
                NoticeBannerView.this.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                post(this::hideView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void slideIn(int delay) {
        View parent = (View) getParent();
        int h = parent.getHeight();
        if(h <= 0) {
            return;
        }

        // Starts just below the parent's bottom edge, and the alpha animation below undoes the
        // fade from slideOut().
        setY(h);

        setVisibility(View.VISIBLE);

        // Clearing the listener matters: ViewPropertyAnimator keeps the one slideOut() attached,
        // which would otherwise hide the banner when this slide-in ends.
        animate().alpha(1).y(h - getHeight()).setDuration(100).setListener(null);

        // delay is in milliseconds counted from now, so it includes the 100 ms slide-in.
        postDelayed(this::slideOut, delay);
    }

    public boolean touching = false;
    public boolean dragging = false;
    public float downY = 0;
    public float lastY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragging = false;
                downY = event.getY();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    // Averages the previous lastY with the new point to smooth the motion: from
                    // lastY 0, two moves at 20 give 10 and then 15.
                    lastY = (lastY + event.getY()) / 2;

                    float dy = lastY - downY;
                    // Dragging starts once the smoothed offset reaches 5dp and then stays on until
                    // the finger lifts, even if it drifts back near the start.
                    if (!(Math.abs(dy) < dpToPx(5)) || dragging) {
                        dragging = true;

                        View parent = (View) getParent();
                        int h = parent.getHeight();

                        setY(h - getHeight() + dy);
                        // Moves consumed here never reach super, so children see no moves while
                        // the banner is being dragged.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (dragging) {
                    dragging = false;

                    View p = (View) getParent();
                    int h = p.getHeight();

                    lastY = (lastY + event.getY()) / 2;

                    float dy = lastY - downY;
                    // A drag longer than 10dp in either direction slides the banner out; a shorter
                    // one animates it back to the rest position.
                    if (Math.abs(dy) > dpToPx(10)) {
                        slideOut();
                    } else {
                        animate().y(h - getHeight()).setDuration(100).setListener(null);
                    }
                    return true;
                }
                break;

            default:
                break;
        }
        // Returning true for every event keeps the whole gesture on this view, while super still
        // lets the children handle events that are not drags.
        super.dispatchTouchEvent(event);
        return true;
    }
}
