package device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/** The install's channel and the device's brand. */
public class DeviceUtils {
    /**
     * The channel the build names in its meta-data "channel", else the store that installed it
     * ("googleplay" for the Play Store), else "".
     */
    public static String getChannel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && !TextUtils.isEmpty(metaData.getString("channel"))) {
                return metaData.getString("channel");
            }
            String installer = packageManager.getInstallerPackageName(context.getPackageName());
            return "com.android.vending".equals(installer) ? "googleplay" : installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
    }
}
