package app.content.news.sdk.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A handler that holds its callback weakly, so a pending message keeps no page alive. */
public class SafeHandler extends Handler {
    public interface Callback {
        void handleMsg(Message message);
    }

    private final WeakReference<Callback> callback;

    public SafeHandler(Looper looper, Callback callback) {
        super(looper);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback c = callback.get();
        if (c != null) {
            c.handleMsg(msg);
        }
    }
}
