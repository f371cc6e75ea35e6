package com.beatles.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks. DelegateApplication creates each delegate named in the manifest (meta-data
 * whose value is "IAppDelegate") and calls it at each hook.
 */
public interface IAppDelegate {
    void onAttachBaseContext(Context base);

    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onTrimMemory(Application application, int level);

    void onLowMemory(Application application);

    void onTerminate(Application application);
}
