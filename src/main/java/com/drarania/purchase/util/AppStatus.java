/*
 * Tracks whether the app is in the foreground or background by counting started activities through
 * lifecycle callbacks registered on an Application, and passes these changes to registered
 * listeners. One shared instance, created lazily by a holder class, owns the count, the background
 * flag and the most recently created activity. Nothing is tracked until observeActivityLifeCycle
 * is called. Listeners are copied to an array under a lock and then called outside it, so a
 * listener may add or remove listeners while being notified.
 */
package com.drarania.purchase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * des:应用当前生命周期的状态
 * 页面生命周期
 */

public class AppStatus {
    private static final String TAG = "AppStatus";

    /**
     * Starts false, so the first activity start after launch reports no return to the foreground;
     * only a stop that empties the count sets it.
     */
    private boolean isAppInBackground;

    private int mActivityCount; //已启动的activity个数
    private final Set<Integer> mApplicationSet = new HashSet<>();
    private final List<AppStatusListener> mAppStatusListenerList = new ArrayList<>();

    /**
     * Returns null rather than an empty array when no listener is registered, so each notify
     * method must check for null before looping.
     */
    private Object[] collectAppStatusListeners() {
        Object[] listeners = null;
        synchronized (mAppStatusListenerList) {
            if (!mAppStatusListenerList.isEmpty()) {
                listeners = mAppStatusListenerList.toArray();
            }
        }
        return listeners;
    }

    public static AppStatus getInstance() {
        return AppStatusInstance.INSTANCE;
    }

    private void notifyActivityCreated(Activity activity) {
        Object[] listeners = collectAppStatusListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((AppStatusListener) listener).onActivityCreated(activity);
            }
        }
    }

    private void notifyBackToForeground() {
        Object[] listeners = collectAppStatusListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((AppStatusListener) listener).onBackToForeground();
            }
        }
    }

    private void notifyBackground() {
        Object[] listeners = collectAppStatusListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((AppStatusListener) listener).onBackground();
            }
        }
    }

    /**
     * Duplicates are detected with equals, so adding the same listener twice registers it only
     * once.
     */
    public void addAppStatusListener(AppStatusListener listener) {
        synchronized (mAppStatusListenerList) {
            if (mAppStatusListenerList.contains(listener)) {
                return;
            }
            mAppStatusListenerList.add(listener);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    /** Whether an activity of the app is started, so the app is in front. */
    public boolean isAppForeground() {
        return mActivityCount > 0;
    }

    /**
     * The stored application is replaced even when null is passed, which clears it, unlike
     * setApplication.
     */
    public void observeActivityLifeCycle(Application application) {
        mApplication = application;
        if (application == null) {
            return;
        }
        // Keyed by hashCode so that repeated calls with the same application register the
        // callbacks only once; an application whose hash matches one already seen is never
        // registered.
        if (!mApplicationSet.contains(application.hashCode())) {
            mApplicationSet.add(application.hashCode());
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // This holds the most recently created activity, not the one in front, and it
                    // stays set until that same activity is destroyed.
                    mCurrentActivity = activity;
                    notifyActivityCreated(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The stop handler clamps the count at zero, so it is never negative here.
                    // Example: after going to the background the count is 0, the next start raises
                    // it to 1 and, with the flag set, clears the flag and notifies once.
                    if (mActivityCount++ >= 0) {
                        // 临界值区域，app从后台回到前台
                        if (isAppInBackground) {
                            PurchaseLogUtil.log(TAG, "onActivityStarted mActivityCount :" + mActivityCount + " BackToForeground");
                            isAppInBackground = false;
                            notifyBackToForeground();
                        }
                    }

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Example: with one started activity, a stop makes the count 0 and sets the
                    // flag; with two, the count becomes 1 and the flag stays false.
                    isAppInBackground = --mActivityCount <= 0;
                    // Guards against more stops than starts, such as stops from activities started
                    // before the callbacks were registered.
                    if (mActivityCount < 0) {
                        mActivityCount = 0;
                    }
                    PurchaseLogUtil.log(TAG, "onActivityStopped mActivityCount :" + mActivityCount + " isAppInBackground :" + isAppInBackground);

                    if (isAppInBackground) {
                        notifyBackground();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // An older activity being destroyed leaves a newer current activity in place.
                    if (mCurrentActivity == activity) {
                        mCurrentActivity = null;
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }
            });
        }
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        synchronized (mAppStatusListenerList) {
            mAppStatusListenerList.remove(listener);
        }
    }

    private Activity mCurrentActivity;
    private Application mApplication;

    /**
     * Null is ignored here, so this can only set or replace the application, never clear it.
     */
    public void setApplication(Application mApplication) {
        if (mApplication == null) return;
        this.mApplication = mApplication;
    }

    private AppStatus() {
    }

    private static class AppStatusInstance {
        private static final AppStatus INSTANCE = new AppStatus();
    }


    public interface AppStatusListener {
        void onBackground();

        void onBackToForeground();

        void onActivityCreated(Activity activity);
    }

    /**
     * Abstract with empty bodies so a subclass overrides only the events it needs.
     */
    public abstract static class DefaultAppStatusListener implements AppStatusListener {
        public void onBackground() {
        }

        public void onBackToForeground() {
        }

        public void onActivityCreated(Activity activity) {
        }
    }
}
