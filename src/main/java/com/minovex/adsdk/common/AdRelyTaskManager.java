/*
 * Queues runnables under a key until that key is marked done, then runs them once in the order
 * they were queued. Tasks for a key already done run at once on the caller's thread. Only the
 * app-enter-front key is ever marked, by a resume listener registered at construction, and a key
 * once done stays done.
 */
package com.minovex.adsdk.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds tasks until what they rely on has happened. "task_key_app_enter_front" happens when an
 * activity of the app is first resumed (or already is): its tasks then run, and later ones run at
 * once.
 */
public class AdRelyTaskManager {
    private static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";
    private static final AdRelyTaskManager instance = new AdRelyTaskManager();

    /**
     * Tasks waiting per key; a key's list is removed when that key becomes done.
     */
    private final Map<String, List<Runnable>> pending = new HashMap<>();
    private final Set<String> done = new HashSet<>();

    private AdRelyTaskManager() {
        AppStatus status = AppStatus.getInstance();
        // Checks the present state first, so tasks are not held when the singleton is created
        // while an activity is already in front.
        if (status.getCurrentValidActivity() != null && !status.isAppInBackground()) {
            done.add(TASK_KEY_APP_ENTER_FRONT);
        }
        status.addAppStatusListener(new ads.context.AdSdkContext.ForegroundListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                markDone(TASK_KEY_APP_ENTER_FRONT);
            }
        });
    }

    public static AdRelyTaskManager getInstance() {
        return instance;
    }

    public void dealTask(String key, Runnable task) {
        synchronized (this) {
            // The check and the enqueue share the lock with markDone, so a task is either queued
            // before markDone takes the list or sees the key as done; it cannot fall between the
            // two.
            if (!done.contains(key)) {
                pending.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
                return;
            }
        }
        // Runs outside the lock, on the calling thread.
        task.run();
    }

    private void markDone(String key) {
        List<Runnable> tasks;
        synchronized (this) {
            // A later resume finds the key already done and returns here, so queued tasks run only
            // once.
            if (!done.add(key)) {
                return;
            }
            tasks = pending.remove(key);
        }
        // Tasks run outside the lock, on the thread that delivered the resume, so other threads
        // can call dealTask while they run.
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }
}
