package pd;

import android.app.Application;

import com.drarania.purchase.util.AppStatus;

/**
 * Starts the app-wide activity tracking (current activity, foreground and background) before
 * anything else, whether or not the country is blocked.
 */
public class ActivityTracking {
    public static void start(Application application) {
        AppStatus.getInstance().observeActivityLifeCycle(application);
        com.minovex.adsdk.common.AppStatus.getInstance().observeActivityLifeCycle(application);
    }
}
