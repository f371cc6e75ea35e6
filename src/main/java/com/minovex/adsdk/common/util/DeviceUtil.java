/*
 * Both answers are read from the context's resources on every call; nothing is cached.
 */
package com.minovex.adsdk.common.util;

import android.content.Context;
import android.content.res.Configuration;

/** The screen facts that banner sizes depend on. */
public class DeviceUtil {
    public static boolean isTabletDevice(Context context) {
        // The mask keeps only the size bits of screenLayout, so large and xlarge count as tablets
        // and small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
