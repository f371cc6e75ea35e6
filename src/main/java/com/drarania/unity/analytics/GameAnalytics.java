package com.drarania.unity.analytics;

import android.os.Bundle;
import android.util.Log;

/** The game's analytics events from the Android side (the auth SDK's events among them). */
public class GameAnalytics {
    public static void send(String event, Bundle data) {
        Log.i("GameAnalytics", event + " " + data);
    }
}
