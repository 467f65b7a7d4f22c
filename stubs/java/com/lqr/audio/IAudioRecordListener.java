// Stand-in for LQRAudioRecord's IAudioRecordListener (this app's copy adds setVoiceTooQuietTipView).
package com.lqr.audio;

import android.net.Uri;

public interface IAudioRecordListener {
    void initTipView();

    void setTimeoutTipView(int counter);

    void setRecordingTipView();

    void setAudioShortTipView();

    // The recording never got above background noise, so it is dropped.
    void setVoiceTooQuietTipView();

    void setCancelTipView();

    void destroyTipView();

    void onStartRecord();

    void onFinish(Uri audioPath, int duration);

    void onAudioDBChanged(int db);
}
