/*
 * Runs work on three independent single-thread executors, one each for event storage, event upload
 * and restore. Each executor runs its tasks one at a time in submission order, and the three never
 * block each other. Delayed work is posted to the main thread.
 */
package com.drarania.purchase.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PurchaseThreadUtil {
    private static final Executor sEventDBSingleExecutor = Executors.newSingleThreadExecutor();
    private static final Executor sEventUploadSingleExecutor = Executors.newSingleThreadExecutor();
    private static final Executor sEventRestoreSingleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so delayed runnables run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private PurchaseThreadUtil() {
    }

    /**
     * The delay is in milliseconds.
     */
    public static void runDelay(Runnable runnable, long delayTime) {
        sHandler.postDelayed(runnable, delayTime);
    }

    /**
     * 处理事件数据，入库操作
     */
    public static void runOnEventDBThread(Runnable runnable) {
        sEventDBSingleExecutor.execute(runnable);
    }

    /**
     * 处理事件数据的上传操作
     */
    public static void runOnEventUploadThread(Runnable runnable) {
        sEventUploadSingleExecutor.execute(runnable);
    }

    public static void runOnRestoreThread(Runnable runnable) {
        sEventRestoreSingleExecutor.execute(runnable);
    }

}
