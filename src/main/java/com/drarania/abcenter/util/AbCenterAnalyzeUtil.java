package com.drarania.abcenter.util;

import android.os.Bundle;

import analytics.EventTracker;

/** Sends the A/B center's and the ad SDK's events to the kit's analytics, and writes them for logs. */
public class AbCenterAnalyzeUtil {
    public static void sendEvent(String eventName, Bundle bundle) {
        new EventTracker.Builder(eventName).withParams(bundle).build().report();
    }

    /** One line: the event name and its parameters. */
    public static String getEventLog(String eventName, Bundle bundle) {
        StringBuilder log = new StringBuilder(eventName).append(':');
        for (String key : bundle.keySet()) {
            log.append(' ').append(key).append('=').append(bundle.get(key));
        }
        return log.toString();
    }
}
