// Stand-in for LQRAudioRecord's AudioPlayManager: plays one voice clip at a time with MediaPlayer.
package com.lqr.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioPlayManager {
    private static final AudioPlayManager instance = new AudioPlayManager();

    private MediaPlayer player;
    private IAudioPlayListener listener;
    private Uri playingUri;

    public static AudioPlayManager getInstance() {
        return instance;
    }

    /**
     * Unlike the library, which also takes audio focus and switches to the earpiece by proximity
     * sensor, this stub only plays through MediaPlayer.
     */
    public void startPlay(Context context, Uri uri, IAudioPlayListener listener) {
        stopPlay();
        this.listener = listener;
        this.playingUri = uri;
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> {
            IAudioPlayListener l = this.listener;
            release();
            if (l != null) l.onComplete(uri);
        });
        try {
            player.setDataSource(context, uri);
            player.prepare();
            player.start();
            if (listener != null) listener.onStart(uri);
        } catch (IOException e) {
            stopPlay();
        }
    }

    public void stopPlay() {
        if (player == null) return;
        IAudioPlayListener l = listener;
        Uri uri = playingUri;
        release();
        if (l != null) l.onStop(uri);
    }

    private void release() {
        player.release();
        player = null;
        listener = null;
        playingUri = null;
    }
}
