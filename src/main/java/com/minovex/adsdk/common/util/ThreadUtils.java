package com.minovex.adsdk.common.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The ad SDK's threads: the in-house SDK's UI, single and IO threads, and one more for the
 * performance measurements, so that they never wait behind other work.
 */
public class ThreadUtils extends com.minovex.adsdk.inhouse.mediation.utils.ThreadUtils {
    private static Handler sPerformanceHandler;

    private static synchronized Handler getPerformanceHandler() {
        if (sPerformanceHandler == null) {
            HandlerThread thread = new HandlerThread("AdSdk-Performance");
            thread.start();
            sPerformanceHandler = new Handler(thread.getLooper());
        }
        return sPerformanceHandler;
    }

    public static void runOnPerformanceThread(Runnable task) {
        getPerformanceHandler().post(task);
    }

    public static void runOnPerformanceThreadDelayed(Runnable task, long delayMillis) {
        getPerformanceHandler().postDelayed(task, delayMillis);
    }
}
