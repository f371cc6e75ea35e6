/*
 * Reads device details for the Unity activity held in UnityPlayer.currentActivity: a display name
 * for the device and the app's target SDK level.
 */
package com.drarania.unity.debugconsole;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class DeviceUtils {
    
    public static String getDeviceName() {
        String deviceName = null;
        try {
            Activity activity = UnityPlayer.currentActivity;
            ContentResolver cr = activity.getContentResolver();
            deviceName = Settings.Global.getString(cr, Settings.Global.DEVICE_NAME);
            if (TextUtils.isEmpty(deviceName)) {
                // Used only when the global device name is null or empty.
                deviceName = Settings.Secure.getString(cr, "bluetooth_name");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any failure, such as a null activity, is caught above. If no name was found, the result
        // falls back to Build.MODEL.
        return TextUtils.isEmpty(deviceName) ? Build.MODEL : deviceName;
    }
    
    public static int getTargetSdkVersion() {
        // There is no try/catch here, so a null currentActivity throws instead of falling back.
        ApplicationInfo applicationInfo = UnityPlayer.currentActivity.getApplicationInfo();
        return applicationInfo.targetSdkVersion;
    }
}
