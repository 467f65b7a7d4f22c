// Stand-in for LQRAudioRecord's AudioRecordManager: hold-to-talk recording with MediaRecorder, driving the
// listener's tip views (recording, cancel, countdown, too short, too quiet).
package com.lqr.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class AudioRecordManager {
    private static AudioRecordManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxVoiceDuration = 60;
    private String audioSavePath;
    private IAudioRecordListener listener;
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private boolean cancelling;
    private int maxDb;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            double ratio = recorder.getMaxAmplitude() / 600.0;
            int db = ratio > 1 ? (int) (20 * Math.log10(ratio)) : 0;
            maxDb = Math.max(maxDb, db);
            int left = maxVoiceDuration - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (left <= 0) {
                stopRecord();
                return;
            }
            if (!cancelling && listener != null) {
                if (left <= 10) {
                    listener.setTimeoutTipView(left);
                } else {
                    listener.onAudioDBChanged(db);
                }
            }
            handler.postDelayed(this, 150);
        }
    };

    private final Runnable hideTip = () -> {
        if (listener != null) listener.destroyTipView();
    };

    private AudioRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioRecordManager getInstance(Context context) {
        if (instance == null) instance = new AudioRecordManager(context);
        return instance;
    }

    public void setMaxVoiceDuration(int seconds) {
        maxVoiceDuration = seconds;
    }

    public void setAudioSavePath(String path) {
        audioSavePath = path;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recorder != null) return;
        handler.removeCallbacks(hideTip);
        if (listener != null) {
            listener.initTipView();
            listener.setRecordingTipView();
        }
        File dir = new File(audioSavePath != null ? audioSavePath : context.getCacheDir().getAbsolutePath());
        audioFile = new File(dir, System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            if (listener != null) listener.destroyTipView();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        cancelling = false;
        maxDb = 0;
        if (listener != null) listener.onStartRecord();
        handler.post(tick);
    }

    public void willCancelRecord() {
        if (recorder == null || cancelling) return;
        cancelling = true;
        if (listener != null) listener.setCancelTipView();
    }

    public void continueRecord() {
        if (recorder == null || !cancelling) return;
        cancelling = false;
        if (listener != null) listener.setRecordingTipView();
    }

    // Finishes the recording: dropped when cancelled, shorter than a second or silent, else handed to onFinish.
    public void stopRecord() {
        if (recorder == null) return;
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean saved = releaseRecorder();
        if (listener == null) return;
        if (cancelling || !saved) {
            audioFile.delete();
            listener.destroyTipView();
        } else if (duration < 1000) {
            audioFile.delete();
            listener.setAudioShortTipView();
            handler.postDelayed(hideTip, 1000);
        } else if (maxDb == 0) {
            audioFile.delete();
            listener.setTooQuietTipView();
            handler.postDelayed(hideTip, 1000);
        } else {
            listener.destroyTipView();
            listener.onFinish(Uri.fromFile(audioFile), (int) Math.min(maxVoiceDuration, Math.round(duration / 1000.0)));
        }
    }

    // Drops a recording still running (stopRecord has normally ended it already).
    public void destroyRecord() {
        if (recorder == null) return;
        releaseRecorder();
        audioFile.delete();
        if (listener != null) listener.destroyTipView();
    }

    private boolean releaseRecorder() {
        handler.removeCallbacks(tick);
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            saved = false; // stopped before any audio was written
        }
        recorder.release();
        recorder = null;
        return saved;
    }
}
