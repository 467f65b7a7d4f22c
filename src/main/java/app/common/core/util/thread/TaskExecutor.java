package app.common.core.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work later on the main thread, after what is running now.
 */
public final class TaskExecutor implements Executor {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final TaskExecutor instance = new TaskExecutor();

    public static Handler getHandler() {
        return handler;
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
