package qd;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The kit's log switch: logs show in a debuggable build.
 */
public class DebugBuild {
    public static boolean isDebuggable(Application application) {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
