package com.minovex.abtest.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The A/B work runs in order on one thread; answers go to the main thread. */
public class AbThreadUtil {
    private static final ExecutorService single = Executors.newSingleThreadExecutor();

    public static void runOnSingleThread(Runnable runnable) {
        single.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
