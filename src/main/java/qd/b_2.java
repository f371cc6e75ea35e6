package qd;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The kit's log switch: logs show in a debuggable build.
 */
public class b_2 {
    public static boolean c(Application application) {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
