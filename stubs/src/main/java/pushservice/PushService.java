// Stand-in for the device's remote push service (such as Firebase Cloud Messaging), which cannot
// be had here: it gives the app a token and delivers the messages sent to it with deliver().
// See README "Stand-ins".
package pushservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

public class PushService {
    public interface Listener {
        void onToken(String token);

        void onMessage(Map<String, String> data);
    }

    private static Listener listener;
    private static String token;

    public static synchronized void register(Context context, Listener registered) {
        listener = registered;
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        String given = token;
        new Handler(Looper.getMainLooper()).post(() -> registered.onToken(given));
    }

    public static synchronized void unregister() {
        listener = null;
    }

    /** A message sent to this app arrives, on the main thread; false when no app is registered. */
    public static synchronized boolean deliver(Map<String, String> data) {
        Listener current = listener;
        if (current == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> current.onMessage(data));
        return true;
    }
}
