/*
 * Shows one long-form feed video: cover and blurred backdrop, author, like and follow controls, a
 * seek bar and an optional comments panel, all wrapping an IjkVideoView player. bindFeedItem loads
 * an item and resets per-item state, and startPlayback (or a tap on the video area) starts it,
 * possibly after a pre-roll ad from the VideoListener. Player callbacks arrive through small
 * static listeners that hold the view weakly and re-post their work onto the view's thread.
 * updateControlsState switches which overlay views are visible for states 0 to 7. When the clip
 * ends, an end ad fetched by an AdLoader during the last ten seconds may be shown before the user
 * closes it.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import ad.feed.AdLoader;
import app.common.core.ads.PreAdLoader;
import com.app.core.cache.VideoCache;
import com.obbevel.mygold.event.GotoPageEvent;
import com.obbevel.mygold.event.LoginRequiredEvent;
import app.common.core.event.VideoPauseMessage;
import app.client.core.event.VideoPlayMessage;
import app.common.core.event.VideoResumeMessage;
import com.app.core.format.CountFormatter;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.common.ScreenUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Transformation;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.chat.CommentsView;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.video.IjkVideoView;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LongVideoView extends ConstraintLayout implements AdLoader.AdLoaderListener {
    // A second click within 500 ms counts as a double click (like); otherwise it is a single click.
    public static class DoubleClickListener implements View.OnClickListener {
        /**
         * Held weakly so a pending click callback does not keep a detached view alive; every
         * handler returns early when the view is gone.
         */
        public WeakReference<LongVideoView> viewRef;
        /**
         * True between the first click and either the 500 ms check or a second click; the second
         * click clears it so the delayed check does nothing.
         */
        public boolean clicked = false;
        public DoubleClickListener(LongVideoView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Runs 500 ms after a first click. If no second click has cleared the flag by then, the
         * tap is handled as a plain video-area click.
         */
        private void confirmSingleClick(LongVideoView vv, View view) {
             if (clicked) {
                 clicked = false;
                 confirmVideoAreaClick(vv, view);
             }
        }

        @Override
        public void onClick(View view) {
             LongVideoView vv = viewRef.get();
             if (vv != null) {
                 if (!clicked) {
                     clicked = true;
                     // The delayed check captures both the view and the clicked child, so the
                     // single-click path gets the same arguments a direct click would.
                     vv.postDelayed(()->confirmSingleClick(vv, view), 500);
                 } else {
                     clicked = false;
                     handleDoubleClick(vv, view);
                 }
             }
        }
    }
    /**
     * Handles the end of a clip: logs it, stops without resetting the controls, counts the loop,
     * and puts up the end ad if one is available, or else the replay controls.
     */
    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public WeakReference<LongVideoView> viewRef;
        public CompletionListener(LongVideoView view) {
            viewRef = new WeakReference<>(view);
        }
        @Override
        public void onCompletion(IMediaPlayer mp) {
            LongVideoView vv = viewRef.get();
            if (vv == null) {
                return;
            }
            // The player may call back off the main thread, so all view work is posted to the
            // view's own queue.
            vv.post(()->{
                reportEventForView(vv, "onCompletion", "video", ImmutableMap.of("key", Strings.nullToEmpty(vv.videoItem.key),
                        "src", Strings.nullToEmpty(vv.videoItem.video),
                        "rid", Strings.nullToEmpty(vv.videoItem.rid),
                        "pos", Long.toString(getVideoView(vv).getDuration()),
                        "duration", Long.toString(getVideoView(vv).getDuration())));
                // The stop is done before the "stopplay" report below and before loopCount is
                // increased, so that report's position uses the loop count of the clip that just
                // ended.
                stopPlaybackFor(vv, false);
                reportEventForView(vv, "stopplay", "video", ImmutableMap.of("key", Strings.nullToEmpty(vv.videoItem.key),
                        "src", Strings.nullToEmpty(vv.videoItem.video),
                        "rid", Strings.nullToEmpty(vv.videoItem.rid),
                        "pos", Long.toString(getLoopCount(vv) * getVideoView(vv).getDuration() + getVideoView(vv).getCurrentPosition()),
                        "duration", Long.toString(getVideoView(vv).getDuration())));
                if (getVideoView(vv) != null) {
                    incrementLoopCount(vv);
                    // If the loader finished but onAdReady did not keep its ad (for example the
                    // view was detached then), the ad is taken from the loader here.
                    if (getAdLoader(vv) != null && getPreloadedAd(vv) == null) {
                        setPreloadedAd(vv, getAdLoader(vv).getAdView());
                    }
                    // State 7 shows the ad with the skip button already enabled; remainingTime
                    // starts at the ad's full duration and is then updated by onAdProgress.
                    if (getPreloadedAd(vv) != null) {
                        vv.updateControlsState(7, isFullScreen(vv));
                        getAdArea(vv).removeAllViews();
                        setRemainingTime(vv, getPreloadedAd(vv).duration);
                        getAdArea(vv).addView(getPreloadedAd(vv).view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        // With no end ad, state 4 shows the replay button instead.
                        vv.updateControlsState(4, isFullScreen(vv));
                    }
                    // This handler replaces any earlier close-box handler. Fullscreen returns to
                    // the replay layout, and inline returns to the not-started layout; both then
                    // ask the listener to close.
                    vv.findViewById(R.id.close_box).setOnClickListener(v->{
                        if (isFullScreen(vv)) {
                            vv.updateControlsState(4, isFullScreen(vv));
                        } else {
                            vv.updateControlsState(0, isFullScreen(vv));
                        }
                        if (getVideoListener(vv) != null) {
                            getVideoListener(vv).onCloseRequested(vv);
                        }
                    });
                    getAdArea(vv).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Forwards player info events to onPlayerInfo on the view's thread, holding the view weakly
     * like the other listeners.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public WeakReference<LongVideoView> viewRef;
        public InfoListener(LongVideoView view) {
            viewRef = new WeakReference<>(view);
        }
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            LongVideoView vv = viewRef.get();
            if (vv != null) {
                vv.post(() -> onPlayerInfo(vv, mp, what, extra));
            }
            return false;
        }
    }
    /**
     * Callbacks to the host that owns this view; every call site checks for null, and release
     * clears it first so no onStopped reaches the host after release.
     */
    public interface VideoListener {
        void onStarted(LongVideoView view);
        void onPaused(LongVideoView view);
        void onCloseRequested(LongVideoView view);
        /**
         * Asked for a pre-roll ad when the user starts a clip by tapping; returning null skips the
         * ad and starts playback at once.
         */
        AdLoader.AdView createAdView();
        void onStopped(LongVideoView view);
    }

    public IjkVideoView videoView;
    /**
     * Keeps the 500 ms updateProgress loop alive; cancelCountdown clears it, which ends the loop
     * at its next tick.
     */
    public boolean progressUpdating;
    public int videoWidth;
    public int videoHeight;
    public boolean fullScreen = false;
    public Uri videoUri;
    public CommentsView commentsView;
    public Runnable goBackCallback;
    /**
     * Set once a pre-roll ad is shown and reset only by bindFeedItem, so at most one pre-roll is
     * offered per bound item.
     */
    public boolean adPlaying;
    public AdLoader adLoader;
    /**
     * The pre-roll ad from the VideoListener; the end ad is kept apart in preloadedAd.
     */
    public AdLoader.AdView playingAd;
    /**
     * End ad taken from adLoader. onAdReady only stores one while this is null, and bindFeedItem
     * and release destroy it.
     */
    public AdLoader.AdView preloadedAd;
    public int itemPosition = 0;
    public FullScreenListener fullScreenListener;
    public FeedVideoItem videoItem = new FeedVideoItem();
    // Views
    public ImageView headIcon, backgroundImage, backgroundImage2;
    public TextView heartsText, titleText, authorText, messagesText, playedTimeText;
    public LottieAnimationView starLottie;
    public ImageView starImage1;
    public ImageView starImage2;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public ViewGroup adArea;
    /**
     * The pending countdown tick. Clearing it to null also stops updateCountdown from posting the
     * next tick.
     */
    public Runnable countdownRunnable;
    /**
     * Seconds left before the pre-roll can be skipped, loaded from the preAdDown config value.
     */
    public int countdownSeconds;
    /**
     * Ad time left in seconds, shown as "Ns | " in the timer text and blank when it is zero or
     * less.
     */
    public long remainingTime;
    /**
     * Number of completed plays since the last bind or detach; multiplied by the duration to give
     * the cumulative position in stopplay reports.
     */
    public int loopCount = 0;
    /**
     * Last state passed to updateControlsState, from 0 to 7, as listed in that method.
     */
    public int curState;
    public String extraSource = "";
    public boolean reported = false;
    public boolean viewReported = false;
    /**
     * Created once in initViews so the same instance can be removed and re-posted to restart the 5
     * s auto-hide timer.
     */
    public Runnable hideControlsRunnable;

    /**
     * Room details for the comments panel. They must be set before initViews, which passes them to
     * the panel in fullscreen layouts.
     */
    public String commentsTarget;
    public String commentsChannel;
    public String commentsExtra;
    public ChatsServiceBackend.GetInfoRes commentsInfo;
    public LottieAnimationView followAnimation;
    public View followButton, unFollowButton;
    /**
     * Inflation constructor: fullScreen keeps its default false, so the inline list-item layout is
     * used.
     */
    public LongVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    /**
     * fullScreen is assigned before initViews because it picks which layout gets inflated.
     */
    public LongVideoView(@NonNull Context context, boolean full) {
        super(context);
        fullScreen = full;
        initViews();
    }
    /**
     * Always fullscreen with a comments panel; the room fields are filled before initViews hands
     * them to CommentsView.setRoomInfo.
     */
    public LongVideoView(@NonNull Context context, String target, String channel, String extra, ChatsServiceBackend.GetInfoRes info) {
        super(context);
        fullScreen = true;
        commentsTarget = target;
        commentsChannel = channel;
        commentsExtra = extra;
        commentsInfo = info;
        initViews();
    }

    public LongVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;

    }
    /**
     * Sends a follow request for the item's author. It does nothing without an author uid or when
     * the author is the logged-in user.
     */
    public final void followUser() {
        if (videoItem.uid != null && !videoItem.uid.equals(AppServer.getUid())) {
            // Request timestamp in whole seconds since the epoch.
            long ct = System.currentTimeMillis() / 1000;
            ApiClient.getInstance().create(UgcVideoServiceBackend.class).follow(videoItem.uid, videoItem.key, videoItem.rid, ct).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        ToastUtils.show(getContext(), "网络异常，请稍候再试");
                    } else {
                        // Recording the follow on the item makes a later bindFeedItem of the same
                        // object show the unfollow button.
                        videoItem.follow = 1;
                    }
                }
            });
        }
    }
    /**
     * Mirror of followUser: the same guard and timestamp, and on success it clears the item's
     * follow flag.
     */
    public final void unFollowUser() {
        if (videoItem.uid != null && !videoItem.uid.equals(AppServer.getUid())) {
            long ct = System.currentTimeMillis() / 1000;
            ApiClient.getInstance().create(UgcVideoServiceBackend.class).unFollow(videoItem.uid, videoItem.key, videoItem.rid, ct).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        ToastUtils.show(getContext(), "网络异常，请稍候再试");
                    } else {
                        videoItem.follow = 0;
                    }
                }
            });
        }
    }
    /**
     * Builds the child views and wires all listeners. It runs from each constructor after
     * fullScreen and the comments fields are set, and ends in the not-started state 0.
     */
    public final void initViews() {
        adPlaying = false;

        // Only the fullscreen layout has a comments panel; inline views leave commentsView null,
        // which resizeVideoView relies on.
        if (fullScreen) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_long_video_fullscreen, this, true);
            commentsView = findViewById(R.id.commentsView);
            commentsView.setRoomInfo(commentsTarget, commentsChannel, commentsExtra, commentsInfo);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.list_item_long_video, this, true);
        }
        // The end-ad loader exists only when the config gives a non-empty ttEndAd value; otherwise
        // adLoader stays null and all end-ad prefetching is skipped.
        String pre = AppServer.getConfig(getContext()).ttEndAd;
        if (!Strings.isNullOrEmpty(pre)) {
            adLoader = new PreAdLoader(getContext(), this, pre, R.layout.view_long_video_pre_ad);
        }
        loopCount = 0;
        videoView = findViewById(R.id.video);
        // Player buffer limit of 5 * 1024 * 1024 = 5,242,880.
        videoView.setMaxBufferSize(5 * 1024 * 1024);
        videoView.setAspectRatio(1);

        // Initialize views
        headIcon = findViewById(R.id.head_icon);
        backgroundImage = findViewById(R.id.background);
        backgroundImage2 = findViewById(R.id.background2);
        heartsText = findViewById(R.id.hearts);
        titleText = findViewById(R.id.title);
        authorText = findViewById(R.id.author);
        starLottie = findViewById(R.id.starLottie);
        starImage1 = findViewById(R.id.starImage1);
        starImage2 = findViewById(R.id.starImage2);
        messagesText = findViewById(R.id.messages);
        progressBar = findViewById(R.id.progress);
        seekBar = findViewById(R.id.seek);
        playedTimeText = findViewById(R.id.played_time);

        adArea = findViewById(R.id.ad_area);
        // A method reference wrapped once, so removeCallbacks can match the exact instance posted
        // before.
        hideControlsRunnable = ()-> hideControls();

        followButton = findViewById(R.id.followBtn);
        unFollowButton = findViewById(R.id.unFollow);
        // Set up click listeners

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seek bar progress is in thousandths of the clip: progress 250 on a 200000 ms
                    // clip seeks to 50000 ms. The long cast keeps the product from overflowing on
                    // long clips.
                    int newPosition = (int) ((progress * (long) videoView.getDuration()) / 1000);
                    videoView.seekTo(newPosition);
                    // Reset auto-hide timer
                    removeCallbacks(getHideControlsRunnable(LongVideoView.this));
                    // Any drag restarts the 5 s timer that hides the controls again.
                    postDelayed(getHideControlsRunnable(LongVideoView.this), 5000);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        headIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                EventBus.getDefault().post(new GotoPageEvent("profile", videoItem.uid, videoItem.rid, videoItem.key));
            }

        });
        authorText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                EventBus.getDefault().post(new GotoPageEvent("profile", videoItem.uid, videoItem.rid, videoItem.key));
            }
        });
        findViewById(R.id.img_pause).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                pausePlayback(true);
            }
        });
        findViewById(R.id.play_btn).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                startPlayback();
            }
        });
        findViewById(R.id.img_replay).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                startPlayback();
            }
        });
        followButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new LoginRequiredEvent());
                } else {
                    // The buttons switch and the animation plays at once; the request result only
                    // decides whether a toast appears or the item's follow flag is set.
                    getFollowButton(LongVideoView.this).setVisibility(View.INVISIBLE);
                    if (getFollowAnimation(LongVideoView.this) != null) {
                        getFollowAnimation(LongVideoView.this).setVisibility(View.VISIBLE);
                        // The follow animation starts from frame 8 rather than from frame 0.
                        getFollowAnimation(LongVideoView.this).setMinFrame(8);
                        getFollowAnimation(LongVideoView.this).playAnimation();
                    }
                    if (getUnFollowButton(LongVideoView.this) != null) {
                        getUnFollowButton(LongVideoView.this).setVisibility(View.VISIBLE);
                    }
                    onFollowClicked(LongVideoView.this);
                }
            }
        });
        // Layouts may lack an unfollow button, so it is null-checked here and wherever it is used.
        if (unFollowButton != null) {
            unFollowButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    onUnFollowClicked(LongVideoView.this);
                    getFollowButton(LongVideoView.this).setVisibility(View.VISIBLE);
                    getUnFollowButton(LongVideoView.this).setVisibility(View.INVISIBLE);
                }
            });
        }
        videoView.setOnInfoListener(new InfoListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        // Single and double taps on the video area are split by DoubleClickListener: one tap
        // toggles playback or controls, two taps like the video.
        findViewById(R.id.video_area).setOnClickListener(new DoubleClickListener(this));
        // In fullscreen, taps on the comments panel background act like taps on the video.
        if (commentsView != null) {
            commentsView.setOnBackgroundClickListener(new DoubleClickListener(this));
        }
        starImage1.setOnClickListener(v -> onStarImage1Click(v));

        starLottie.setOnClickListener(v -> onStarLottieClick(v));

        starImage2.setOnClickListener(v -> onStarImage2Click(v));

        findViewById(R.id.message_box).setOnClickListener(v -> onMessageClick(v));
        // This second setOnClickListener on message_box is the one the view keeps, since a view
        // holds a single click listener.
        findViewById(R.id.message_box).setOnClickListener(v -> onMessageBoxClick(v));
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackClick(v));

        // Starts in state 0, not started, using the fullScreen value that picked the layout.
        updateControlsState(0, fullScreen);
    }

    /**
     * The empty star likes only when the user is logged in; otherwise a LoginRequiredEvent asks
     * the host to show login.
     */
    private void onStarImage1Click(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else {
            reportLike();
        }
    }

    public final void onStarAction() {
    }
    private void onStarImage2Click(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else {
            onStarAction();
        }
    }
    private void onStarLottieClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else {
            onStarAction();
        }
    }
    private void onMessageClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else {
            EventBus.getDefault().post(new GotoPageEvent("message", videoItem.key, videoItem.rid));
        }
    }
    private void onMessageBoxClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new LoginRequiredEvent());
        } else {
            EventBus.getDefault().post(new GotoPageEvent("message", videoItem.key, videoItem.rid));
        }
    }
    /**
     * Back navigation is delegated entirely to the host-supplied callback; with none set the
     * button does nothing.
     */
    private void onBackClick(View v) {
        if (goBackCallback != null) {
            goBackCallback.run();
        }
    }

    /**
     * Rebinds this view to a new item. It drops both ads and any countdown, clears the report
     * flags and loop count, refreshes every label and image, and stores pos as the seek target for
     * the next startPlayback.
     */
    public void bindFeedItem(FeedVideoItem item, int pos) {
        // An ad is destroyed only when it has a view; the reference is cleared in the same step so
        // it cannot be destroyed twice.
        if (playingAd != null && playingAd.view != null) {
            playingAd.ad.destroy();
            playingAd = null;
        }
        if (preloadedAd != null && preloadedAd.view != null) {
            preloadedAd.ad.destroy();
            preloadedAd = null;
        }
        if (countdownRunnable != null) {
            removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        adPlaying = false;
        countdownSeconds = 0;
        pendingSeek = pos;
        reported = false;
        viewReported = false;
        // A null item is replaced by an empty one, so every later field read sees null strings and
        // zero flags instead of a null item.
        if (item == null) {
            item = new FeedVideoItem();
        }
        // The player stays hidden until onRenderStart sees the first rendered frame, so the old
        // clip's last frame is not shown.
        videoView.setVisibility(View.INVISIBLE);
        loopCount = 0;
        videoItem = item;
        heartsText.setText(Strings.nullToEmpty(item.stars));
        titleText.setText(Strings.nullToEmpty(videoItem.title));
        authorText.setText(Strings.nullToEmpty(videoItem.author));
        // Both images are cleared first so a recycled view does not show the previous item's cover
        // while the new one loads.
        backgroundImage.setImageBitmap(null);
        backgroundImage2.setImageBitmap(null);
        if (!Strings.isNullOrEmpty(item.img)) {
            ApiClient.getImageLoader().load(item.img).into(backgroundImage);
            FeedVideoItem finalItem = item;
            // The second load of the same cover is blurred for the backdrop image.
            ApiClient.getImageLoader().load(item.img).transform(new Transformation() {
                @Override
                public String key() {
                    // The transformation key is an MD5 of the cover URL, so the image cache keeps
                    // the blurred copy apart from the plain one.
                    return AppServer.md5(finalItem.img);
                }

                @Override
                public Bitmap transform(Bitmap bitmap) {
                    return blurImage(getContext(), bitmap, 20);
                }
            }).into(backgroundImage2);
        }
        starLottie.cancelAnimation();
        starLottie.setVisibility(View.INVISIBLE);
        if (followAnimation != null) {
            followAnimation.setVisibility(View.INVISIBLE);
        }

        // Follow buttons: none on your own video, follow when follow is 0, and unfollow otherwise.
        if (Strings.nullToEmpty(item.uid).equals(AppServer.getUid())) {
            followButton.setVisibility(View.INVISIBLE);
            if (unFollowButton != null) {
                unFollowButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (item.follow == 0) {
                followButton.setVisibility(View.VISIBLE);
                if (unFollowButton != null) {
                    unFollowButton.setVisibility(View.INVISIBLE);
                }
            } else {
                followButton.setVisibility(View.INVISIBLE);
                if (unFollowButton != null) {
                    unFollowButton.setVisibility(View.VISIBLE);
                }
            }
        }
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        adArea.removeAllViews();
        // A missing or non-numeric duration string leaves 0, which setDurationText shows as hidden
        // empty text.
        int duration = 0;
        try {
            duration = Integer.valueOf(item.duration);
        } catch (Exception e) {

        }
        setDurationText(duration);
        if (!Strings.isNullOrEmpty(item.avatar)) {
            ApiClient.getImageLoader().load(item.avatar).into(headIcon);
        } else {
            headIcon.setImageResource(R.drawable.profile_portrait_default);
        }

        messagesText.setText("");
        // Comment counts above zero are shown shortened by CountFormatter; zero leaves the label
        // empty.
        if (!Strings.isNullOrEmpty(item.comment)) {
            int comments = Integer.valueOf(item.comment);
            if (comments > 0) {
                messagesText.setText(CountFormatter.format(comments));
            }
        }
        // like 0 shows the empty star; any other value shows the filled one.
        if (item.like == 0) {
            starImage2.setVisibility(View.INVISIBLE);
            starImage1.setVisibility(View.VISIBLE);
        } else {
            starImage2.setVisibility(View.VISIBLE);
            starImage1.setVisibility(View.INVISIBLE);
        }
        // Sets the direct URL; startPlayback swaps it for the cache proxy URL. An empty source
        // leaves the previous videoUri in place.
        if (!Strings.isNullOrEmpty(videoItem.video)) {
            videoUri = Uri.parse(videoItem.video);
        }
    }

    public final void onLikeButtonClick(View view) {
        reportLike();
    }

    /**
     * Logs a like and, in fullscreen, forwards it to the comments panel header.
     */
    public final void reportLike() {
        reportEvent("onLike", "", ImmutableMap.of("key", Strings.nullToEmpty(videoItem.key),
                "url", Strings.nullToEmpty(videoItem.video),
                "img", Strings.nullToEmpty(videoItem.img),
                "rid", Strings.nullToEmpty(videoItem.rid)));
        if (commentsView != null) {
            commentsView.likeHeader();
        }
    }

    /**
     * Tap handling: while playing, a tap only shows the controls (state 2). Otherwise it starts
     * playback, first showing a pre-roll ad if none has been shown for this item and the listener
     * supplies one.
     */
    public final void onVideoAreaClick(View view) {
        if (videoView.isPlaying()) {
            updateControlsState(2, fullScreen);
            reportEvent("pause", "click", ImmutableMap.of("src", Strings.nullToEmpty(videoItem.video)));
        } else {
            if (!adPlaying && videoListener != null) {
                playingAd = videoListener.createAdView();
                if (playingAd != null) {
                    adPlaying = true;
                    remainingTime = playingAd.duration;
                    adArea.addView(playingAd.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (!Strings.isNullOrEmpty(videoItem.video)) {
                        // While the ad plays, the clip starts caching from offset 0 so playback
                        // can start quickly when the ad is skipped.
                        VideoCache.get(getContext()).startCaching(videoItem.video, 0);
                    }
                    updateControlsState(6, fullScreen);
                    if (videoListener != null) {
                        videoListener.onStarted(this);
                    }
                    // Playback waits for the ad: the close box becomes active when the countdown
                    // ends, and its handler onCloseClick starts the clip.
                    return;
                }
            }
            startPlayback();
            reportEvent("start", "click", ImmutableMap.of("src", Strings.nullToEmpty(videoItem.video)));
        }
    }

    /**
     * Keeps a ready end ad only if the view is attached, the loader is this view's own, and no end
     * ad is held yet.
     */
    @Override
    public void onAdReady(AdLoader loader) {
        if (isAttachedToWindow() && loader == adLoader && preloadedAd == null) {
            preloadedAd = loader.getAdView();
            // If the ad area is already showing (the clip ended before the ad was ready), the ad
            // replaces whatever is there and the skippable state is shown right away.
            if (adArea.getVisibility() == View.VISIBLE && preloadedAd != null) {
                adArea.removeAllViews();
                adArea.addView(preloadedAd.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                updateControlsState(7, fullScreen);
            }
        }
    }

    @Override
    public void onAdFailed(AdLoader loader) {

    }

    @Override
    public void onAdProgress(AdLoader loader, long pos, long duration) {
        // Converts ms to whole seconds left: duration 15000 and pos 4200 give 10800 / 1000 = 10,
        // shown as "10s | ".
        remainingTime = (duration - pos)/1000;
        ((TextView)findViewById(R.id.timer_text)).setText(remainingTime > 0 ? remainingTime + "s | " : "");
    }

    public static void onPlayerInfo(LongVideoView vv, IMediaPlayer mp, int what, int extra) {
        vv.onRenderStart(mp, what, extra);
    }

    /**
     * Only the first-frame info event matters here; the rest are ignored. It posts the play
     * message, shows the playing state, logs "view", and sizes the player to the real video.
     */
    public final void onRenderStart(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            EventBus.getDefault().post(new VideoPlayMessage(videoItem.video, (int)mp.getDuration()));
            updateControlsState(1, fullScreen);
            if (!viewReported) {
                viewReported = true;
            }
            reportEvent("view", "video", ImmutableMap.of("key", Strings.nullToEmpty(videoItem.key),
                    "src", Strings.nullToEmpty(videoItem.video),
                    "rid", Strings.nullToEmpty(videoItem.rid),
                    "pos", "0",
                    "duration", Long.toString(mp.getDuration())));
            // The player's duration in ms becomes seconds for the label and replaces the value
            // parsed from the feed item.
            setDurationText((int)mp.getDuration()/1000);
            videoView.setVisibility(View.VISIBLE);
            // The real video size is not known before the first frame; resizeVideoView uses it to
            // pick the layout.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            resizeVideoView(getWidth(), getHeight());
        }
    }

    /**
     * Formats a duration in seconds as MM:SS, or HH:MM:SS from one hour on. A zero duration clears
     * both labels and makes them transparent rather than gone, so the layout does not shift.
     */
    public final void setDurationText(int duration) {
        String timeText = "";
        if (duration != 0) {
            // 3725 s gives hour 1, then 125 / 60 = 2 minutes and 5 seconds, so "01:02:05"; 75 s
            // gives "01:15".
            int hour = duration / 3600;
            if (hour > 0)
                timeText += String.format("%02d:", hour);
            timeText += String.format("%02d:", (duration % 3600) / 60);
            timeText += String.format("%02d", duration % 60);
        }

        TextView duration1 = findViewById(R.id.duration1);
        duration1.setText(timeText);
        if (Strings.isNullOrEmpty(timeText)) {
            duration1.setAlpha(0);
        } else {
            duration1.setAlpha(1);
        }

        TextView duration2 = findViewById(R.id.duration2);
        duration2.setText(timeText);
        if (Strings.isNullOrEmpty(timeText)) {
            duration2.setAlpha(0);
        } else {
            duration2.setAlpha(1);
        }
    }

    public boolean isViewReported() {
        return viewReported;
    }

    /**
     * Applies one of the overlay states: 0 not started, 1 playing, 2 playing with controls, 3
     * paused, 4 ended, 5 loading, 6 ad playing, 7 ad skippable. Any other value hides every
     * managed view.
     */
    public void updateControlsState(int newState, boolean full) {
        curState = newState;
        // Views this method manages; the back button is not listed, so it is only ever made
        // visible here and never hidden here.
        int hideAllItems[] = {R.id.title, R.id.video,
                R.id.play_btn, R.id.img_play, R.id.img_pause,
                R.id.img_replay, R.id.duration1, R.id.seek_box,
                R.id.played_time, R.id.seek, R.id.duration2,
                R.id.progress, R.id.loading,
                R.id.close_box, R.id.ad_area, R.id.background
                };
        Set<Integer> visibleViews = new HashSet<>();
        if (newState == 0) { // not started
            visibleViews.add(R.id.title);
            visibleViews.add(R.id.video);
            visibleViews.add(R.id.seek_box);
            visibleViews.add(R.id.played_time);
            visibleViews.add(R.id.duration2);
            visibleViews.add(R.id.seek);
            visibleViews.add(R.id.play_btn);
            visibleViews.add(R.id.img_play);
        } else if (newState == 1) { // playing
            visibleViews.add(R.id.progress);
            visibleViews.add(R.id.video);
        } else if (newState == 2) { // playing with controls
            visibleViews.add(R.id.title);
            visibleViews.add(R.id.video);
            visibleViews.add(R.id.seek_box);
            visibleViews.add(R.id.played_time);
            visibleViews.add(R.id.duration2);
            visibleViews.add(R.id.seek);
            visibleViews.add(R.id.play_btn);
            visibleViews.add(R.id.img_pause);
            if (full) {
                visibleViews.add(R.id.back_btn);
            }
            // Showing the controls restarts the 5 s timer; hideControls then drops back to state 1
            // only if the video is still playing.
            removeCallbacks(hideControlsRunnable);
            postDelayed(hideControlsRunnable, 5000);
        } else if (newState == 3) { // paused
            visibleViews.add(R.id.title);
            visibleViews.add(R.id.video);
            visibleViews.add(R.id.seek_box);
            visibleViews.add(R.id.played_time);
            visibleViews.add(R.id.duration2);
            visibleViews.add(R.id.seek);
            visibleViews.add(R.id.play_btn);
            visibleViews.add(R.id.img_play);
            if (full) {
                visibleViews.add(R.id.back_btn);
            }
        } else if (newState == 4) { // ended
            visibleViews.add(R.id.title);
            visibleViews.add(R.id.video);
            visibleViews.add(R.id.seek_box);
            visibleViews.add(R.id.played_time);
            visibleViews.add(R.id.duration2);
            visibleViews.add(R.id.seek);
            visibleViews.add(R.id.play_btn);
            visibleViews.add(R.id.img_replay);
            if (full) {
                visibleViews.add(R.id.back_btn);
            }
        } else if (newState == 5) { // loading
            visibleViews.add(R.id.background);
            visibleViews.add(R.id.loading);
        } else if (newState == 6) { // ad playing
            visibleViews.add(R.id.ad_area);
            visibleViews.add(R.id.close_box);
            // In state 6 the close button itself is hidden and the close box ignores taps until
            // startCountdown's ticks reach zero.
            findViewById(R.id.close_btn).setVisibility(View.GONE);
            int countdown = AppServer.getConfig(getContext()).preAdDown;
            TextView countdownText = findViewById(R.id.close_text);
            ((TextView)findViewById(R.id.timer_text)).setText(remainingTime > 0 ? remainingTime + "s | " : "");
            countdownText.setText(countdown + "秒后可跳过");
            findViewById(R.id.close_box).setOnClickListener(v->{});
            // The countdown starts each time state 6 is entered; startCountdown removes any older
            // tick first.
            startCountdown();
        } else if (newState == 7) { // ad skippable
            visibleViews.add(R.id.ad_area);
            visibleViews.add(R.id.close_box);
            TextView countdownText = findViewById(R.id.close_text);
            ((TextView)findViewById(R.id.timer_text)).setText(remainingTime > 0 ? remainingTime + "s | " : "");
            countdownText.setText("跳过广告");
            findViewById(R.id.close_btn).setVisibility(View.VISIBLE);


        }
        // All views not in the set are hidden first, then the listed ones are shown. The video is
        // only made INVISIBLE, so it keeps its place in the layout.
        for (int viewId : hideAllItems) {
            if (!visibleViews.contains(viewId)) {
                findViewById(viewId).setVisibility(viewId == R.id.video ? View.INVISIBLE : View.GONE);
            }
        }
        for (int viewId : hideAllItems) {
            if (visibleViews.contains(viewId)) {
                findViewById(viewId).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops both timers: the progress loop by clearing its flag, and the skip countdown by
     * removing and dropping its tick.
     */
    public final void cancelCountdown() {
        progressUpdating = false;
        if (countdownRunnable != null) {
            removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
    }

    /**
     * Restarts the pre-roll skip countdown from the preAdDown config value, with the first tick
     * one second later.
     */
    public final void startCountdown() {
        if (countdownRunnable != null) {
            removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        countdownSeconds = AppServer.getConfig(getContext()).preAdDown;
        postDelayed(countdownRunnable = ()->updateCountdown(), 1000);
    }

    /**
     * Skipping the ad clears the ad area and the countdown, then starts the clip.
     */
    private void onCloseClick(View view) {
        adArea.removeAllViews();
        if (countdownRunnable != null) {
            removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        startPlayback();
    }

    /**
     * One countdown tick: it lowers the seconds and reschedules itself while time remains. With
     * preAdDown 5 the label shows 4, 3, 2, 1, then the skip state appears on the fifth tick.
     */
    public final void updateCountdown() {
        // A null countdownRunnable means the countdown was cancelled, so no further tick is
        // posted.
        if (countdownSeconds > 0) {
            if (countdownRunnable != null) {
                countdownSeconds--;
                postDelayed(countdownRunnable, 1000);
            }
        }
        if (countdownSeconds > 0) {
            TextView countdownText = findViewById(R.id.close_text);
            ((TextView)findViewById(R.id.timer_text)).setText(remainingTime > 0 ? remainingTime + "s | " : "");
            countdownText.setText(countdownSeconds + "秒后可跳过");
        } else {
            // At zero it switches to the skippable state and makes the close box skip the ad.
            updateControlsState(7, fullScreen);
            findViewById(R.id.close_box).setOnClickListener(v->onCloseClick(v));
        }
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Run by the auto-hide timer; if playback paused or stopped in the meantime, the controls stay
     * as they are.
     */
    private void hideControls() {
        if (isVideoPlaying()) {
            updateControlsState(1, fullScreen);
        }
    }
    /**
     * Final teardown: destroys both ads and stops the player. The listener is cleared before
     * stopAndReset so the host gets no onStopped call during release.
     */
    public void release() {
        if (playingAd != null && playingAd.view != null) {
            playingAd.ad.destroy();
            playingAd = null;
        }
        if (preloadedAd != null && preloadedAd.view != null) {
            preloadedAd.ad.destroy();
            preloadedAd = null;
        }
        if (videoView != null) {
            videoView.stop();
        }
        videoListener = null;
        cancelCountdown();
        stopAndReset(false);
    }

    /**
     * Every event is logged under the "LongVideoView" tag.
     */
    public final void reportEvent(String event, String type, Map<String, String> data) {
        Reporter.addLog("LongVideoView", "", 0, 0, event, type, data);
    }

    /**
     * Common stop path after the player is stopped: it posts a pause message, stops the timers,
     * optionally returns the controls to state 0 with empty bars, and notifies the host.
     */
    public final void onStopPlay(boolean reset) {
        EventBus.getDefault().post(new VideoPauseMessage(videoItem.video));
        cancelCountdown();
        if (reset) {
            updateControlsState(0, fullScreen);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }

        if (videoListener != null) {
            videoListener.onStopped(this);
        }
        // A stopplay event is logged only after a first frame has set viewReported, with the
        // cumulative position over loops.
        if (viewReported) {
            reportEvent("stopplay", "video", ImmutableMap.of("key", Strings.nullToEmpty(videoItem.key),
                    "src", Strings.nullToEmpty(videoItem.video),
                    "rid", Strings.nullToEmpty(videoItem.rid),
                    "pos", Long.toString(loopCount * videoView.getDuration() + videoView.getCurrentPosition()),
                    "duration", Long.toString(videoView.getDuration())));
        }
    }
    /**
     * Current player position in ms, or 0 when there is no player.
     */
    public int getVideoPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        } else {
            return 0;
        }
    }
    public int getCurState() {
        return curState;
    }

    public int getItemPosition() {
        return itemPosition;
    }
    public void setPendingSeek(int pos) {
        pendingSeek = pos;
    }
    public VideoListener videoListener;

    /**
     * Stops the player before onStopPlay so that listeners and reports see the stopped player.
     */
    public void stopAndReset(boolean reset) {
        videoView.stop();
        onStopPlay(reset);
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    /**
     * Leaving the window stops and resets the view; loopCount is cleared first, so the stopplay
     * report gives only the position in the current loop.
     */
    @Override
    public void onDetachedFromWindow() {
        loopCount = 0;
        stopAndReset(true);
        super.onDetachedFromWindow();
    }
    /**
     * Starts the 500 ms progress loop; it runs until cancelCountdown clears progressUpdating.
     */
    public final void startProgressTimer() {
        progressUpdating = true;
        postDelayed(()->updateProgress(), 500);
    }

    /**
     * Updates the bars and played-time label every 500 ms and starts loading the end ad when the
     * clip is within ten seconds of its end.
     */
    public final void updateProgress() {
        int duration = videoView.getDuration();
        // A duration of 0 or less means the player is not prepared yet, so it just polls again.
        if (duration <= 0) {
            if (progressUpdating) {
                postDelayed(()-> updateProgress(), 500);
            }
            return;
        }
        int playedValue = 0;
        if (duration != 0) {
            // Thousandths of the clip: position 30000 of 120000 ms gives 250.
            playedValue = (int) (videoView.getCurrentPosition() * 1000L / duration);
        }
        progressBar.setProgress(playedValue);
        seekBar.setProgress(playedValue);
        String playedText = "";
        // Played time uses the same HH:MM:SS rule as setDurationText.
        int playedSec = videoView.getCurrentPosition()/1000;
        int playedHour = playedSec / 3600;
        if (playedHour > 0)
            playedText += String.format("%02d:", playedHour);
        playedText += String.format("%02d:", (playedSec % 3600)/60 );
        playedText += String.format("%02d", playedSec % 60);
        playedTimeText.setText(playedText);
        // The buffer percentage (0 to 100) times 10 matches the bars' thousandths scale: 40%
        // becomes 400.
        int bufferPercent = videoView.getBufferPercentage() * 10;
        progressBar.setSecondaryProgress(bufferPercent);
        seekBar.setSecondaryProgress(bufferPercent);
        // Load the end ad in the last ten seconds: with duration 120000, position 111000 gives
        // 121000 > 120000. It is skipped when an ad is already held or loaded.
        if (adLoader != null && duration != 0 && videoView.getCurrentPosition() + 10*1000 > duration) {
            if (preloadedAd == null && !adLoader.isLoaded()) {
                adLoader.load(getContext(), fullScreen);
            }
        }
        if (progressUpdating) {
            postDelayed(()-> updateProgress(), 500);
        }
    }
    /**
     * Seek target in ms for the next startPlayback, which applies it once and resets it to 0; 0
     * means no seek.
     */
    public int pendingSeek = 0;

    private void resizeVideo(int width, int height) {
        resizeVideoView(width, height);
    }

    /**
     * Fits the player into the fullscreen layout. In portrait the video sits above the comments
     * panel at the height that panel leaves; landscape or an unknown video size fills the whole
     * view and hides the panel.
     */
    public void resizeVideoView(int width, int height) {
        Logger.d("resizeVideoView " + width + "," + height);
        // The inline layout has no comments panel: the player keeps its own size.
        if (commentsView == null) {
            return;
        }
        // videoWidth and videoHeight are 0 until onRenderStart, so before the first frame the
        // player fills the view.
        if (videoWidth > 0 && videoHeight > 0) {
            if (height > width) { // portrait 竖屏
                if (videoView.getAspectRatio() != 1) {
                    videoView.setAspectRatio(1);
                }
                if (commentsView.getVisibility() != VISIBLE) {
                    commentsView.setVisibility(VISIBLE);
                }

                int videoOldWidth = videoView.getLayoutParams().width;
                int videoOldHeight = videoView.getLayoutParams().height;
                // The comments panel decides how much height the video gets for the given view
                // size.
                int videoNewHeight = commentsView.computeHeightForInput(width, height);
                // Keeps the video's aspect ratio: 1280x720 given 400 px of height becomes 1280 *
                // 400 / 720 = 711 px wide, capped at the view width.
                int videoNewWidth = videoWidth * videoNewHeight / videoHeight;
                if (videoNewWidth > width) {
                    videoNewWidth = width;
                }

                // Layout is requested only when the size changes, because this runs after every
                // measure pass and would otherwise keep measuring again.
                if (videoOldWidth != videoNewWidth || videoOldHeight != videoNewHeight) {
                    videoView.getLayoutParams().width = videoNewWidth;
                    videoView.getLayoutParams().height = videoNewHeight;
                    videoView.requestLayout();
                }
            } else { // landscape 横屏
                // Landscape switches the player's aspect-ratio setting from 1 to 0 and gives it
                // the full view size.
                if (videoView.getAspectRatio() != 0) {
                    videoView.setAspectRatio(0);
                }
                videoView.getLayoutParams().width = width;
                videoView.getLayoutParams().height = height;
                commentsView.setVisibility(GONE);
            }
        } else {
            // Before the video size is known, the player takes the whole view and the comments
            // stay hidden.
            videoView.getLayoutParams().width = width;
            videoView.getLayoutParams().height = height;
            commentsView.setVisibility(GONE);
        }
    }

    /**
     * Measures normally, then sends the view size, capped to the screen for the current
     * orientation, to resizeVideoView.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        int height = getDefaultSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec);

        // In landscape the width is capped at the longer screen side and the height at the shorter
        // one; portrait does the reverse. With a 1080x2340 screen, 2400x1200 in landscape becomes
        // 2340x1080.
        Configuration config = getResources().getConfiguration();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (width > Math.max(screenWidth, screenHeight)) {
                width = Math.max(screenWidth, screenHeight);
            }
            if (height > Math.min(screenWidth, screenHeight)) {
                height = Math.min(screenWidth, screenHeight);
            }
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (height > Math.max(screenWidth, screenHeight)) {
                height = Math.max(screenWidth, screenHeight);
            }
            if (width > Math.min(screenWidth, screenHeight)) {
                width = Math.min(screenWidth, screenHeight);
            }
        }
        // The capped sizes are not passed to super; they are used only for the resize that
        // follows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (width != 0 && height != 0) {
            int w1 = width, h1 = height;
            // Posted rather than run inline, so layout params are not changed in the middle of a
            // measure pass.
            postDelayed(()-> resizeVideo(w1, h1), 0);
        }
    }

    /**
     * Source URL of the bound item, or an empty string if no item is bound.
     */
    public String getSrc() {
        return videoItem == null ? "" : videoItem.video;
    }

    public void setOnFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public interface FullScreenListener {

    }


    public void setGoBackCallback(Runnable runnable) {
        this.goBackCallback = runnable;
    }

    /**
     * Starts or resumes the bound clip through the video cache proxy: it reloads the player only
     * when needed, applies any pending seek, and starts the progress loop.
     */
    public void startPlayback() {
        reportEvent("start", "auto", ImmutableMap.of("src", Strings.nullToEmpty(videoItem.video),
                "rid", Strings.nullToEmpty(videoItem.rid)));
        if (!Strings.isNullOrEmpty(videoItem.video)) {
            videoUri = Uri.parse(VideoCache.get(getContext()).getProxyUrl(videoItem.video));
        }
        // An already prepared player goes straight to the playing state; otherwise the loading
        // state shows until the first frame.
        if (videoView.isPlaying() || videoView.isPrepared()) {
            updateControlsState(1, fullScreen);
        } else {
            updateControlsState(5, fullScreen);
        }
        Uri uri = videoView.getUri();
        // The player is reloaded if it holds a different URI or is neither ready nor prepared; a
        // paused player on the same URI just resumes.
        if ((uri != null && !uri.equals(videoUri)) || (videoView.isReady() == false && videoView.isPrepared() == false)) {
            videoView.stop();
            videoView.setVideoURI(videoUri);
        }
        // The pending seek is used once and then cleared, so a later resume does not jump back.
        if (pendingSeek != 0) {
            videoView.seekTo(pendingSeek);
            pendingSeek = 0;
        }
        // After start, a VideoResumeMessage is posted, the host gets onStarted, and the progress
        // loop begins.
        videoView.start();
        EventBus.getDefault().post(new VideoResumeMessage(videoItem.video));
        if (videoListener != null) {
            videoListener.onStarted(this);
        }
        startProgressTimer();
    }

    /**
     * Pauses the player. Only a user pause switches to the paused controls; a programmatic pause
     * leaves the overlay as it is.
     */
    public void pausePlayback(boolean fromUser) {
        videoView.pause();
        if (fromUser) {
            updateControlsState(3, fullScreen);
        }
        EventBus.getDefault().post(new VideoPauseMessage(videoItem.video));
        if (videoListener != null) {
            videoListener.onPaused(this);
        }
    }


    /**
     * Static accessors used by the nested listener classes and lambdas, which reach the view
     * through a weak reference.
     */
    public static ViewGroup getAdArea(LongVideoView vv) {
        return vv.adArea;
    }

    /**
     * Returns the value it stored, so callers can chain it.
     */
    public static long setRemainingTime(LongVideoView vv, long remainingTime) {
        vv.remainingTime = remainingTime;
        return remainingTime;
    }

    public static Runnable getHideControlsRunnable(LongVideoView view) {
        return view.hideControlsRunnable;
    }

    public static VideoListener getVideoListener(LongVideoView view) {
        return view.videoListener;
    }

    public static View getFollowButton(LongVideoView view) {
        return view.followButton;
    }

    public static LottieAnimationView getFollowAnimation(LongVideoView view){
        return view.followAnimation;
    }

    public static View getUnFollowButton(LongVideoView view) {
        return view.unFollowButton;
    }
    /**
     * Blurs with RenderScript's intrinsic blur and writes the result back into the given bitmap,
     * so the returned object is the input. It needs a 4-byte-per-pixel bitmap, and the radius must
     * be in the intrinsic's allowed range of over 0 up to 25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int blurRadius) {
        RenderScript rs = RenderScript.create(context);
        // Input and output allocations share one type, so copyTo can write the result straight
        // back over the source pixels.
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(blurRadius);
        script.forEach(output);
        output.copyTo(bitmap);
        // A new RenderScript context is created and destroyed on each call.
        rs.destroy();
        return bitmap;
    }

    public static void onFollowClicked(LongVideoView view) {
        view.followUser();
    }
    public static void onUnFollowClicked(LongVideoView view) {
        view.unFollowUser();
    }
    public static Bitmap blurImage(Context context, Bitmap bitmap, int blurRadius) {
        return blurBitmap(context, bitmap, blurRadius);
    }

    /**
     * Single-tap path from DoubleClickListener.
     */
    public static void confirmVideoAreaClick(LongVideoView view, View view1) {
        view.onVideoAreaClick(view1);
    }

    /**
     * Double-tap path from DoubleClickListener, handled as a like.
     */
    public static void handleDoubleClick(LongVideoView view, View view1) {
        view.onLikeButtonClick(view1);
    }

    public static IjkVideoView getVideoView(LongVideoView vv) {
        return vv.videoView;
    }

    public static void reportEventForView(LongVideoView vv, String event, String type, Map<String, String> data) {
        vv.reportEvent(event, type, data);
    }

    public static void stopPlaybackFor(LongVideoView vv, boolean reset) {
        vv.onStopPlay(reset);
    }

    public static int getLoopCount(LongVideoView vv) {
        return vv.loopCount;
    }

    /**
     * Post-increment: returns the count before it was raised.
     */
    public static int incrementLoopCount(LongVideoView vv) {
        return vv.loopCount++;
    }

    public static AdLoader getAdLoader(LongVideoView vv) {
        return vv.adLoader;
    }

    public static AdLoader.AdView getPreloadedAd(LongVideoView vv) {
        return vv.preloadedAd;
    }

    public static boolean isFullScreen(LongVideoView vv) {
        return vv.fullScreen;
    }

    public static AdLoader.AdView setPreloadedAd(LongVideoView vv, AdLoader.AdView av) {
        vv.preloadedAd = av;
        return av;
    }
}
