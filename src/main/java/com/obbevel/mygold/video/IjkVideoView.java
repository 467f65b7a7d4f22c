/*
 * Wraps one MediaPlayer at a time, created by setVideoURI and released by stop, and draws it on a
 * TextureView whose Surface is handed to the player whenever both exist. Calls made before
 * preparation finishes are held in playWhenPrepared and seekWhenPrepared and applied in the
 * prepared callback, so start or seekTo may follow setVideoURI at once. Video size changes trigger
 * a re-measure that sizes the TextureView to fit or fill this view. Listeners receive PlayerInfo,
 * which reports duration and size from this view.
 */
package com.obbevel.mygold.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A video view with the player API of the ijk sample widget, playing with Android's MediaPlayer
 * on a TextureView. Aspect ratio 0 fits the video inside the view, 1 fills the view (cropping).
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    /**
     * The same PlayerInfo object is handed to every listener call.
     */
    private final IMediaPlayer playerInfo = new PlayerInfo();
    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    /**
     * prepared is true only between the prepared callback and the next stop. Every player query
     * checks it because MediaPlayer rejects getDuration and similar calls before preparation.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    /**
     * This is a pending seek in ms. 0 means none, so a seek to 0 requested before preparation is
     * not applied.
     */
    private int seekWhenPrepared;
    private int bufferPercent;
    private int aspectRatio;
    private int videoWidth, videoHeight;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // Kept for the ijk API; MediaPlayer buffers by itself.
    public void setMaxBufferSize(int bytes) {
    }

    public void setAspectRatio(int aspectRatio) {
        // requestLayout makes onMeasure size the texture again with the new mode.
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public Uri getUri() {
        return uri;
    }

    /** Starts preparing uri; playback begins with start(). */
    public void setVideoURI(Uri uri) {
        // stop releases any previous player and resets the pending start and seek, so start or
        // seekTo must be called after setVideoURI, not before.
        stop();
        this.uri = uri;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // The seek runs before start so playback begins at the saved position.
            if (seekWhenPrepared > 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (playWhenPrepared) {
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            requestLayout();
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercent = percent);
        // It returns false when no listener is set, and MediaPlayer then treats the info as
        // unhandled.
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(playerInfo, what, extra));
        player.setOnCompletionListener(mp -> {
            // Clearing the flag here makes a later prepare after completion wait for a new
            // start().
            playWhenPrepared = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(playerInfo);
            }
        });
        // An error releases the player. Returning true keeps MediaPlayer from also calling the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        // The surface may not exist yet, in which case onSurfaceTextureAvailable attaches it
        // later.
        if (surface != null) {
            player.setSurface(surface);
        }
        // setDataSource can throw, for example on an unreadable uri, and any failure releases the
        // player, so isReady() turns false.
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    public void start() {
        // The flag is kept even when not prepared, so the prepared callback starts playback.
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Releases the player; a new setVideoURI is needed to play again. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenPrepared = false;
        seekWhenPrepared = 0;
        bufferPercent = 0;
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            // The seek is remembered and applied once, in the prepared callback.
            seekWhenPrepared = ms;
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** A video is set and being prepared or prepared. */
    public boolean isReady() {
        // isReady is true from setVideoURI until stop, including stops triggered by an error.
        return player != null;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        // Until the video size is known, the texture keeps the MATCH_PARENT measure from super.
        if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
            // For a 1080x1920 view and a 1920x1080 video, fit uses min(0.5625, 1.78) to give
            // 1080x607. Fill uses max to give 3413x1920, centered by Gravity.CENTER and cropped by
            // the frame. Any aspect ratio other than 1 fits.
            float scale = aspectRatio == 1
                    ? Math.max(w / (float) videoWidth, h / (float) videoHeight)
                    : Math.min(w / (float) videoWidth, h / (float) videoHeight);
            textureView.measure(MeasureSpec.makeMeasureSpec((int) (videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (videoHeight * scale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // A new Surface is made each time the texture becomes available, and it is attached to a
        // player that already exists.
        surface = new Surface(st);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    // What the ijk listeners are handed as the player.
    private class PlayerInfo implements IMediaPlayer {
        public long getDuration() {
            // The duration comes through this view, so it is 0 until the player is prepared.
            return IjkVideoView.this.getDuration();
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }
    }
}
