/*
 * Collects identifiers and device details for the SDK. Several getters wrap their source in a
 * catch, so a failure returns an empty string, or "unset" for the two package version lookups,
 * rather than throwing. The low-memory flag is computed once from the total memory reading and
 * then cached.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.SharedProxy;

import ads.context.AdSdkContext;

import debug.DebugSettings;

import app.ui.GoogleAdIdProvider;


public class ClientIdUtils {

    public static String getLxUid(Context context) {
        // Reads from the named shared store; a missing key yields the empty string.
        return SharedProxy.getSharedProxy(context, "sp_lxuid").getString(
                "l_lxuid", "");
    }

    public static String getPlatformUid(Context context) {
        try {
            return GoogleAdIdProvider.getLearningsId(context);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDeviceUid(Context context) {
        // A non-empty debug override replaces the real device id entirely.
        String clientId = DebugSettings.getInstance().getClientIdOverride();
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }
        try {
            return GoogleAdIdProvider.getDeviceUid(context);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAdvertisingUid(Context context) {
        try {
            return AdGaid.getInstance().getGaid(context);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSdkUid() {
        try {
            return AdUuid.get().getUuid(AdSdkContext.getInstance().getContext());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getGmsVersion(Context context) {
        try {
            // Version name of the installed package with this name; a missing package throws
            // NameNotFoundException, which is caught to give "unset".
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (Throwable e) {
            return "unset";
        }
    }

    public static String getWebViewVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.webview", 0).versionName;
        } catch (Throwable e) {
            return "unset";
        }
    }

    /**
     * Boxed so that null means not yet computed; there is no locking, so concurrent first calls
     * may each compute and assign it.
     */
    private static Boolean lowMemoryDevice;

    public static boolean isLowMemoryDevice() {
        if (lowMemoryDevice == null) {
            // The threshold is 3 * 1024 = 3072 in decimal megabytes, so 3,000,000,000 bytes (3000)
            // counts as low; a -1 reading from a missing service also counts as low, and any debug
            // override is honoured.
            lowMemoryDevice = AppInfoUtils.getTotalMemoryMb(AdSdkContext.getInstance().getApplication()) < 3 * 1024;
        }
        return lowMemoryDevice;
    }

    /** The screen's size in pixels, as "widthxheight". */
    public static String getDeviceResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
