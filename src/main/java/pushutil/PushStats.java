/*
 * Reports push display outcomes through PushSdk.event. Each method copies the given bundle, or
 * starts from an empty one when it is null, before adding to it, so the caller's bundle stays
 * unchanged.
 */
package pushutil;

import android.os.Bundle;

import push.PushSdk;

/** The push SDK's events: a push shown, tapped, or not shown and why (the code). */
public class PushStats {
    private static void fail(String name, Bundle reportData, int code) {
        Bundle bundle = reportData == null ? new Bundle() : new Bundle(reportData);
        bundle.putInt("fail_code", code);
        PushSdk.event(name, bundle);
    }

    public static void reportLocalFail(Bundle reportData, int code) {
        fail("local_push_show_fail", reportData, code);
    }

    public static void reportOnlineFail(Bundle reportData, int code) {
        fail("online_push_show_fail", reportData, code);
    }

    /**
     * The event name comes from type; for example "local" gives "local_push_show".
     */
    public static void reportShow(String type, Bundle reportData) {
        PushSdk.event(type + "_push_show", reportData == null ? new Bundle() : new Bundle(reportData));
    }
}
