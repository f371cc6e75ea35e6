/*
 * Runs push work in the application held by AppStatus. A handler runs at once with that context,
 * and local pushes are removed through LocalPushScheduler, either by event id or all together.
 */
package pushsupport;

import android.content.Context;

import com.drarania.purchase.util.AppStatus;
import com.minovex.push.local.LocalPushScheduler;

import pushhandler.PushMessageHandler;

/** Local push work for the push SDK, in the application's context. */
public class PushSupport {
    private static Context context() {
        return AppStatus.getInstance().getApplication();
    }

    public static void setMessageHandler(PushMessageHandler handler) {
        handler.handle(context());
    }

    public static void removeLocalPush(String eventId) {
        LocalPushScheduler.remove(context(), eventId);
    }

    public static void removeAllLocalPush() {
        LocalPushScheduler.removeAll(context());
    }
}
