/*
 * Static entry points called from Unity that post their work onto the UI thread of
 * UnityPlayer.currentActivity. init builds a configuration object from BridgeSettings values
 * through a builder and passes it to b_2.b. The other methods call b_2 with the activity, a
 * callback or a string map. getLTV gives its result back asynchronously through UnitySendMessage
 * to an object and method named by the caller, not as a return value.
 */
package com.drarania.unity.grt;

import com.unity3d.player.UnityPlayer;

import f5.a_2;
import f5.b_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LearningsGrtBridge {
    private static void runOnUiThread(final Runnable action) {
        UnityPlayer.currentActivity.runOnUiThread(action);
    }

    public static void init() {
        runOnUiThread(() -> {
            a_2 builder = new a_2.b_2(UnityPlayer.currentActivity)
                    .i(BridgeSettings.getProductionId())
                    .h(BridgeSettings.getInstallTime())
                    .g(BridgeSettings.isDebug())
                    .j(BridgeSettings.isShowLog())
                    .f();
            b_2.b(builder);
        });
    }

    public static void openDebugView() {
        runOnUiThread(() -> {
            b_2.c(UnityPlayer.currentActivity);
        });
    }

    public static void getLTV(final String unityObjName, final String funcName) {
        runOnUiThread(() -> {
            // Whatever value the callback supplies is converted to text with String.valueOf before
            // it is sent to the caller-named Unity object and method.
            b_2.a(ltv -> UnityPlayer.UnitySendMessage(unityObjName, funcName, String.valueOf(ltv)));
        });
    }

    /**
     * Only top-level keys are copied, and each value goes through optString, so numbers and nested
     * objects become their text form: for example {"a":1} yields a → "1". Invalid JSON is caught
     * and printed, and in that case b_2.d is never called.
     */
    public static void setAfData(String args) {
        runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(args);
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                }

                b_2.d(map);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
