package com.drarania.unity.unikit.util;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity side as the bridges see it: the activity Unity runs in, its UI thread, and messages
 * to Unity's game objects.
 */
public class UnityUtil {
    public static Activity getContext() {
        return UnityPlayer.currentActivity;
    }

    public static void runOnUiThread(Runnable runnable) {
        getContext().runOnUiThread(runnable);
    }

    public static void unitySendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
