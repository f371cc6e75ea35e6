/*
 * Static helpers that read app and device facts from Android system services, several of which
 * catch failures and return a fallback value instead of throwing.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import debug.DebugSettings;

public class AppInfoUtils {

    public static String getAppVersionName(Context context) {
        // A null context and any lookup failure both yield the literal "void".
        if (context == null) {
            return "void";
        }
        try {
            PackageManager manager = context.getPackageManager();
            String name = context.getPackageName();
            PackageInfo info;
            // API 33 added the PackageInfoFlags overload and deprecated the int-flags form; both
            // calls ask for no extra package data.
            if (Build.VERSION.SDK_INT >= 33) {
                info = manager.getPackageInfo(name, PackageManager.PackageInfoFlags.of(0));
            } else {
                info = manager.getPackageInfo(name, 0);
            }
            return info.versionName;
        } catch (Throwable e) {
            return "void";
        }
    }

    public static double getTotalMemoryMb(Context context) {
        // A positive debug override wins and is returned as is, so it stands directly for the
        // megabyte figure this method reports.
        if (DebugSettings.getInstance().getMemoryOverride() > 0) {
            return DebugSettings.getInstance().getMemoryOverride();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Divides by 1,000,000 rather than 1,048,576, so 4,000,000,000 bytes reads as 4000; a
        // missing service gives -1 instead.
        return mi.totalMem / 1000000f;
    }

    public static String getAndroidUserAgentTag(Context applicationContext) {
        // For package a.b at version 1.2 this yields "android-a.b-1.2", and a failed version
        // lookup shows as "void".
        return "android-" + applicationContext.getPackageName() + "-" +
                AppInfoUtils.getAppVersionName(applicationContext);
    }

    public static String getSimCountryOrLocale(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountry = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when there is no telephony service, the SIM country is null or empty, or the
        // lookup throws; the locale's country can itself be empty.
        return Locale.getDefault().getCountry();
    }

    public static boolean isNotDebuggable(Application context) {
        try {
            // True only when the debuggable flag is clear; if reading the flags throws, the answer
            // is false.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                return true;
            }
        } catch (Throwable throwable) {
        }
        return false;
    }
}
