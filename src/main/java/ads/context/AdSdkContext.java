package ads.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.common.AppStatus;

/** The ad SDK's view of the app: its Application, as AppStatus follows it. */
public class AdSdkContext {
    private static final AdSdkContext instance = new AdSdkContext();

    public static AdSdkContext getInstance() {
        return instance;
    }

    public Application getApplication() {
        return AppStatus.getInstance().getApplication();
    }

    public Context getContext() {
        return getApplication();
    }

    /** An AppStatus listener that hears nothing until a subclass overrides what it needs. */
    public static class ForegroundListener implements AppStatus.AppStatusListener {
        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onBackToForeground() {
        }

        @Override
        public void onBackground() {
        }
    }
}
