/*
 * Creates one main-thread Handler and one single-thread executor lazily, using double-checked
 * locking on the class, and lets callers post work to either one.
 */
package auth.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils2 {
    /**
     * Volatile so that the unlocked null check in double-checked locking sees a fully built
     * object.
     */
    private static volatile Handler mainHandler;
    private static volatile ExecutorService executor;

    private ThreadUtils2() {
        // cannot be instantiated
    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ThreadUtils2.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadUtils2.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void runOnMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * Tasks run one at a time, in the order they were submitted, on a single background thread;
     * this class never shuts that thread down.
     */
    public static void runInBackground(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
