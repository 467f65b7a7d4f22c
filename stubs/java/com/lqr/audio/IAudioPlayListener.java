// Stand-in for LQRAudioRecord's IAudioPlayListener.
package com.lqr.audio;

import android.net.Uri;

public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
