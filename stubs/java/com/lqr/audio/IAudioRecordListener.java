// Stand-in for LQRAudioRecord's IAudioRecordListener (this app's copy adds setTooQuietTipView).
package com.lqr.audio;

import android.net.Uri;

public interface IAudioRecordListener {
    void initTipView();

    void setTimeoutTipView(int counter);

    void setRecordingTipView();

    void setAudioShortTipView();

    // The recording never got above background noise, so it is dropped.
    void setTooQuietTipView();

    void setCancelTipView();

    void destroyTipView();

    void onStartRecord();

    void onFinish(Uri audioPath, int duration);

    void onAudioDBChanged(int db);
}
