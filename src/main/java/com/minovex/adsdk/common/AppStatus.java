/*
 * Follows the app's activities through one set of lifecycle callbacks per Application. It
 * remembers the last created or resumed activity, counts started activities to tell background
 * from foreground, and forwards each event to the listeners. The count and flag change only inside
 * the callbacks. Listeners sit in a copy-on-write list, so they may be added or removed while an
 * event is being delivered. Until observeActivityLifeCycle is called no activity is known, the
 * application is null and background is false.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's activities as the ad SDK and the consent code follow them: the resumed activity, the
 * background state, and listeners for each activity event and for background and foreground.
 */
public class AppStatus {
    private static final AppStatus instance = new AppStatus();
    private final List<AppStatusListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private Activity currentActivity;
    /**
     * Number of activities between start and stop; the app is in background when this drops to
     * zero.
     */
    private int started;
    /**
     * Starts false, so nothing is reported as background before the first stop, and the very first
     * start fires no onBackToForeground.
     */
    private boolean background;
    /**
     * The Application already registered with, so a repeated call with the same one adds no second
     * set of callbacks.
     */
    private Application observed;

    public interface AppStatusListener {
        void onActivityCreated(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityDestroyed(Activity activity);

        void onBackToForeground();

        void onBackground();
    }

    public static AppStatus getInstance() {
        return instance;
    }

    public synchronized void observeActivityLifeCycle(Application app) {
        // Recorded before the duplicate check, so even a repeated call updates it.
        application = app;
        if (observed == app) {
            return;
        }
        observed = app;
        // These callbacks are never unregistered; a call with a different Application adds another
        // set, and both sets then update the same fields.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
                for (AppStatusListener listener : listeners) {
                    listener.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count, so only the first start after every
                // activity stopped fires the event, and only after a real background. For example,
                // with count 0 and background true, a start makes the count 1, sets background
                // false and tells the listeners.
                if (started++ == 0 && background) {
                    background = false;
                    for (AppStatusListener listener : listeners) {
                        listener.onBackToForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                for (AppStatusListener listener : listeners) {
                    listener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (AppStatusListener listener : listeners) {
                    listener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero, so an unmatched stop cannot make the count negative and stop
                // the zero test in onActivityStarted from ever matching.
                started = Math.max(0, started - 1);
                if (started == 0) {
                    background = true;
                    for (AppStatusListener listener : listeners) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one, so destroying an
                // activity behind it keeps the front one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
                for (AppStatusListener listener : listeners) {
                    listener.onActivityDestroyed(activity);
                }
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public boolean isAppInBackground() {
        return background;
    }

    /** The last resumed activity while it is usable; null otherwise. */
    public Activity getCurrentValidActivity() {
        Activity activity = currentActivity;
        // A finishing or destroyed activity counts as none, so callers never get one that is going
        // away.
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    public void addAppStatusListener(AppStatusListener listener) {
        // contains compares with equals, so adding the same listener twice keeps it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        listeners.remove(listener);
    }
}
