/*
 * Exposes two calls to Unity, and both run on the UI thread. getLTV answers asynchronously by
 * sending the value as a string to the given Unity object and method.
 */
package com.drarania.unity.unikit.module;

import com.drarania.unity.unikit.util.UnityUtil;

import app.module.GrtModule;

/**
 * GrtSDK 相关接口
 */
public class GrtModuleBridge {
    public static void openDebugView() {
        UnityUtil.runOnUiThread(() -> GrtModule.openDebugView(UnityUtil.getContext()));
    }

    public static void getLTV(String gameObject, String method) {
        UnityUtil.runOnUiThread(() -> GrtModule.getLTV(value -> UnityUtil.unitySendMessage(gameObject, method, String.valueOf(value))));
    }
}
