/*
 * Decides whether notifications may show and how to ask for them. hasPermission checks both the
 * runtime permission and the system notification switch, and needsSettings chooses between the
 * system dialog and the settings screen. requestPermission launches either one with REQUEST_CODE,
 * so PermissionManager can match the answer through isPermissionRequestCode.
 */
package pushpermission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The notification permission: asked in the system dialog from Android 13, given in the app's
 * notification settings before it.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 20230;

    public static boolean hasPermission(Context context) {
        // The runtime permission counts only when both the device and the app's target are API 33
        // or higher; otherwise only the notification switch decides.
        if (Build.VERSION.SDK_INT >= 33 && context.getApplicationInfo().targetSdkVersion >= 33
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    /** Whether asking again shows nothing, so only the settings can give the permission. */
    public static boolean needsSettings(Activity activity) {
        // Parsed as below-33 OR (asked before AND no rationale). A first request on Android 13
        // gives false, and a later one whose rationale the system no longer shows gives true.
        return Build.VERSION.SDK_INT < 33 || PermissionManager.getInstance().wasAsked(activity)
                && !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean isPermissionRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    public static void requestPermission(Activity activity) {
        if (needsSettings(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()), REQUEST_CODE);
        } else {
            PermissionManager.getInstance().markAsked(activity);
            activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }
}
