/*
 * Custom FrameLayout for a progress timer: a text label plus Lottie animations for loading,
 * completion and a looping auxiliary layer, with the views bound by ButterKnife from view_timer.
 * Clicks are debounced and forwarded to a weakly held ReadTimerHost. Progress is read as elapsed
 * time from the running ProgressTimer, or from currentProgress otherwise, and setLoadingProgress
 * maps a position to a 0-to-1 animation fraction.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.obbevel.duoduo.R;

import base.shared.app.util.ProgressTimer;
import app.common.core.util.ReadTimerHost;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

public class TimerView extends FrameLayout {
    @BindView(R.id.textView)
    public TextView textView;
    @BindView(R.id.image_loading)
    public LottieAnimationView imageLoading;
    @BindView(R.id.image_complete)
    public LottieAnimationView completeView;

    @BindView(R.id.image_nl)
    public LottieAnimationView nlView;

    public AtomicLong currentProgress = new AtomicLong();
    public long startTime = 0;

    public long pauseTime = 0;

    public ProgressTimer progressTracker;

    /**
     * Held weakly so the view does not keep its host alive; notifyTimerClicked drops clicks when
     * it is unset or has been cleared.
     */
    public WeakReference<ReadTimerHost> listenerRef;


    /**
     * Same unit as the tracker's remaining time. It must be above 0 for tracker-based progress,
     * and it is the divisor in setLoadingProgress.
     */
    public int totalDuration;

    public int loadingPercent = 50;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating into this view itself lets ButterKnife bind right after. Compositions load
     * asynchronously and are applied in their listeners, while the infinite repeat on nlView is
     * set at once.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_timer, this);
        ButterKnife.bind(this);

        setupClickListener();
        setImageLoading("lottie/loading.json");

        LottieCompositionFactory.fromAsset(getContext(), "lottie/auxiliary.json").addListener(result -> setNlComposition(result));

        nlView.setRepeatCount(LottieDrawable.INFINITE);
    }

    public final void setupClickListener() {
        // Debounced, so a burst of rapid taps reaches the host only once.
        setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                notifyTimerClicked();
            }
        });
    }

    public void setPausePos(long pos){
        startTime = 0;
        pausePos = pos;
        pauseTime = 0;
    }

    /**
     * While the tracker runs with a positive total, progress is the total minus the remaining
     * time: 30000 total with 12000 left gives 18000. Once the remaining time is no longer
     * positive, or when the tracker is not running, currentProgress is returned instead.
     */
    public long getCurrentProgressTime() {
        if (progressTracker != null && progressTracker.isRunning() && totalDuration > 0) {
            long time = progressTracker.getRemainingTime();
            if (time > 0) {
                return totalDuration - time;
            }
            return currentProgress.get();
        } else {
            return currentProgress.get();
        }
    }

    public final void notifyTimerClicked() {
        if(listenerRef == null){
            return;
        }
        ReadTimerHost readTimerHost = listenerRef.get();
        if(readTimerHost == null){
            return;
        }
        readTimerHost.onTimerClick();
    }

    public String imageUrl = "";

    public void setImageLoading(String url) {
        // imageUrl changes only when it differs, but the asset is loaded again on every call
        // either way.
        if (imageUrl != null && !imageUrl.equals(url)) {
            imageUrl = url;
        }
        LottieCompositionFactory.fromAsset(getContext(), url).addListener(result -> setImageLoadingComposition(result));
    }

    public void onTextUpdated() {

    }

    public void setText(String news) {
        // Non-empty text makes the label visible; empty text leaves visibility unchanged, and null
        // throws on isEmpty.
        if (!news.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(news);
        onTextUpdated();
    }

    public void setProcess(int p) {
    }

    private  void setNlComposition(LottieComposition composition){
        // A null composition is skipped, so the view keeps whatever composition it had before.
        if(composition != null){
            nlView.setComposition(composition);
        }
    }

    private  void setImageLoadingComposition(LottieComposition composition){
        if(composition != null){
            imageLoading.setComposition(composition);
        }
    }

    public final String lastPositionKey = "timer_last_position";
    public final String loadingJsonUrl = "https://static-oss.qutoutiao.net/json/timer_ui_loading_one.json";

    public final  String coinJsonUrl = "https://static-oss.qutoutiao.net/json/timer_ui_coin_one.json";

    public final  String auxiliaryJsonUrl = "https://static-oss.qutoutiao.net/json/timer_ui_loading_one_auxiliary.json";

    public final int widthDp = 96;
    public final int heightDp = 75;

    public long pausePos = 0;

    private void setLoadingProgress(long p) {
        // The fraction p / totalDuration is formatted to seven decimals and parsed back, so 4500
        // of 9000 becomes 0.5. The auxiliary layer is then shown and its animation resumed if it
        // has stopped.
        String s = new DecimalFormat("0.0000000").format(p / (float)totalDuration);
        float v = Float.parseFloat(s);

        if (imageLoading != null) {
            imageLoading.setProgress(v);
        }
        this.nlView.setVisibility(View.VISIBLE);
        if (!this.nlView.isAnimating()) {
            this.nlView.resumeAnimation();
        }
    }

    public View getBackgroundView(){
        return imageLoading;
    }
}
