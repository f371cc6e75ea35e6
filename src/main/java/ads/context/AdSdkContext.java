package ads.context;

import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.common.AppStatus;

import consent.manager.UmpConsentManager;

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
    public static class ForegroundListener extends UmpConsentManager.AppStatusAdapter {
    }
}
