package pushevent;

import android.os.Bundle;

import push.PushSdk;

/** The permission guide's events: the player's choice on it, and the permission's outcome. */
public class PushEventReporter {
    public static void reportGuideButtonClick(int choice) {
        Bundle bundle = new Bundle();
        bundle.putInt("choice", choice);
        PushSdk.event("push_permission_guide_click", bundle);
    }

    public static void reportPermissionResult(int result) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        PushSdk.event("push_permission_result", bundle);
    }
}
