/*
 * Builds the list of app delegates from the application's manifest meta-data when the base context
 * is attached, then forwards each later Application callback to every delegate in list order. The
 * static createDelegates is shared, and the activity side calls it with its own interface type.
 * Each hook calls super first and then the delegates, so delegates run after the framework's own
 * handling.
 */
package com.beatles.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application the manifest names: it creates the app delegates and calls them at each hook.
 */
public class DelegateApplication extends Application {
    /**
     * Filled in attachBaseContext, which runs before onCreate, so every later hook sees the full
     * list.
     */
    private final List<IAppDelegate> delegates = new ArrayList<>();

    /**
     * Creates, in manifest order, each class named by an application meta-data entry whose value
     * is the simple name of {@code type}.
     */
    public static <T> List<T> createDelegates(Context context, Class<T> type) {
        // A failed package lookup or a missing meta-data bundle gives an empty list, and the app
        // then runs with no delegates.
        List<T> list = new ArrayList<>();
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return list;
        }
        if (metaData == null) {
            return list;
        }
        // The entry key is a fully qualified class name and its value is the simple interface
        // name. For example, a key naming class Foo with value "IAppDelegate" creates new Foo().
        // Entries whose value is not a string don't match.
        for (String key : metaData.keySet()) {
            if (type.getSimpleName().equals(metaData.getString(key))) {
                try {
                    // Each named class needs a no-argument constructor and must implement type, or
                    // the cast throws. Reflective failures are rethrown as IllegalStateException,
                    // which stops startup.
                    list.add(type.cast(Class.forName(key).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create delegate " + key, e);
                }
            }
        }
        return list;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Delegates are created here rather than in onCreate so each one can receive
        // onAttachBaseContext, which comes first. They are created from base, the context just
        // attached.
        delegates.addAll(createDelegates(base, IAppDelegate.class));
        for (IAppDelegate delegate : delegates) {
            delegate.onAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IAppDelegate delegate : delegates) {
            delegate.onCreate(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IAppDelegate delegate : delegates) {
            delegate.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IAppDelegate delegate : delegates) {
            delegate.onTrimMemory(this, level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IAppDelegate delegate : delegates) {
            delegate.onLowMemory(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IAppDelegate delegate : delegates) {
            delegate.onTerminate(this);
        }
    }
}
