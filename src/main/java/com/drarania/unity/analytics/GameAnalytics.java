package com.drarania.unity.analytics;

import android.os.Bundle;

import analytics.EventTracker;

/** The game's analytics events from the Android side (the auth SDK's events among them). */
public class GameAnalytics {
    public static void send(String event, Bundle data) {
        new EventTracker.Builder(event).withParams(data).build().report();
    }
}
