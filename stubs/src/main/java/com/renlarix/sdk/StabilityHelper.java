// Stand-in for the ad SDK's stability helper (com.renlarix.sdk), which this machine cannot reach: it
// logs an exception caught inside the SDK with the object that caught it. See README "Stand-ins".
package com.renlarix.sdk;

import android.util.Log;

public class StabilityHelper {
    public static void logException(Object source, Throwable throwable) {
        Log.e("StabilityHelper", source.getClass().getSimpleName() + " caught an exception", throwable);
    }
}
