/*
 * A single shared instance that hooks the app's lifecycle to the analytics core. Once init runs,
 * each move of the app to the background may trigger an upload of the waiting events.
 */
package config;

import android.app.Activity;
import android.app.Application;

import com.drarania.purchase.util.AppStatus;

import app.analytics.EventSender;
import app.ui.GoogleAdIdProvider;

/** The analytics core's view of the app: when the app goes to the background, waiting events go. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        AppStatus.getInstance().observeActivityLifeCycle(application);
        AppStatus.getInstance().addAppStatusListener(new AppStatus.AppStatusListener() {
            @Override
            public void onBackground() {
                // The upload runs only when the analytics status read for the application equals
                // 1. Any other value skips the upload on this transition.
                if (GoogleAdIdProvider.getAnalyticsStatus(application) == 1) {
                    EventSender.getInstance().uploadHistoryEventsAsync();
                }
            }

            @Override
            public void onBackToForeground() {
            }

            @Override
            public void onActivityCreated(Activity activity) {
            }
        });
    }
}
