/*
 * Dispatches Runnables either to the Android main thread, through one Handler bound to the main
 * Looper, or to one of two lazily created single-thread executors that each run their own tasks
 * one at a time in submission order. The two executors are separate queues, so a task sent to the
 * IO executor never waits behind one sent through runOnSingleThread. Creation happens inside
 * synchronized methods, so concurrent first calls cannot build two executors for the same queue.
 */
package com.minovex.adsdk.inhouse.mediation.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutors;
    private static final AtomicInteger SINGLE_THREAD_ID = new AtomicInteger(1);
    private static ExecutorService sIOThreadExecutor;
    private static final AtomicInteger IO_THREAD_ID = new AtomicInteger(1);

    static AtomicInteger getIoThreadId() {
        return IO_THREAD_ID;
    }

    static AtomicInteger getSingleThreadId() {
        return SINGLE_THREAD_ID;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void removeUiThreadCallbacks(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }

    public static synchronized void runOnIOThread(Runnable task) {
        if (sIOThreadExecutor == null) {
            sIOThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // The counter starts at 1 and advances only when the executor asks for a new
                    // worker thread, so the first IO thread is named with suffix 1 and directly
                    // follows "Single" with no dash.
                    Thread thread = new Thread(runnable, "LiteAd-Util-IO-Single" + getIoThreadId().getAndIncrement());
                    return thread;
                }
            });
        }
        sIOThreadExecutor.execute(task);
    }

    public static synchronized void runOnSingleThread(Runnable task) {
        if (sExecutors == null) {
            sExecutors = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "LiteAd-Util-Single-" + getSingleThreadId().getAndIncrement());
                    return thread;
                }
            });
        }
        sExecutors.execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs inline and finishes before this method returns; from
        // any other thread it is queued and runs later.
        if (isMainThread()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }

    public static void runOnUiThreadDelay(Runnable task, long ms) {
        // Removing first drops every pending post of this same Runnable instance, so calling with
        // 500 ms and then 1000 ms leaves only the 1000 ms run.
        removeUiThreadCallbacks(task);
        sHandler.postDelayed(task, ms);
    }
}
