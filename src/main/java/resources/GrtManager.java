package resources;

import android.app.Activity;
import android.content.Intent;

import grt.GrtEvents;
import uc.AdEventManager;

/**
 * GRT: the user's lifetime value, the ad revenue recorded since install, and its debug view.
 */
public class GrtManager {
    private static volatile GrtConfig config;

    public static void init(GrtConfig grtConfig) {
        config = grtConfig;
    }

    public static GrtConfig getConfig() {
        return config;
    }

    /** Answers the lifetime value now; before init there is none, and it answers 0. */
    public static void getLTV(GrtEvents.Callback callback) {
        callback.onLtv(config == null ? 0 : AdEventManager.getInstance().getTotal());
    }

    public static void openDebugView(Activity activity) {
        activity.startActivity(new Intent(activity, GrtDebugActivity.class));
    }
}
