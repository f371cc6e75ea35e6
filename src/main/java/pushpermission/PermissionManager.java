package pushpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.permission.PushPermissionActivity;

import pushcallback.PushCallback;

/**
 * One notification permission request at a time: straight to the system (type 0) or through the
 * guide screen first, then its outcome to the request's callback (1 granted, 2 denied).
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private static final String PREFS = "push_permission";
    private PermissionDialogConfig config = new PermissionDialogConfig();
    private PushCallback callback;

    public static PermissionManager getInstance() {
        return instance;
    }

    public PermissionDialogConfig getConfig() {
        return config;
    }

    boolean wasAsked(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("asked", false);
    }

    void markAsked(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply();
    }

    /** Type 0 asks the system at once; any other type shows the guide with the given config. */
    public void request(Activity activity, int type, PermissionDialogConfig guide, PushCallback pushCallback) {
        callback = pushCallback;
        if (PermissionHelper.hasPermission(activity)) {
            onResult(1);
            return;
        }
        if (type != 0) {
            config = guide;
            activity.startActivity(new Intent(activity, PushPermissionActivity.class));
            return;
        }
        boolean settings = PermissionHelper.needsSettings(activity);
        PermissionHelper.requestPermission(activity);
        if (settings && callback != null) {
            callback.onGotoSetting();
        }
    }

    /** A result on the game's activity: the answer to the system dialog or the settings. */
    public void onActivityResult(Activity activity, int requestCode) {
        if (PermissionHelper.isPermissionRequestCode(requestCode) && callback != null) {
            onResult(PermissionHelper.hasPermission(activity) ? 1 : 2);
        }
    }

    public void onResult(int result) {
        PushCallback done = callback;
        callback = null;
        if (done != null) {
            done.onResult(result);
        }
    }

    public void onError(Throwable error) {
        PushCallback done = callback;
        callback = null;
        if (done != null) {
            done.onError(error);
        }
    }
}
