/*
 * Starts GrtManager once from the config's key, product id, channel and log flags, then reports
 * success to the config's callback. Success is reported as soon as GrtManager.init returns,
 * without waiting for any result from it.
 */
package app.module;

import android.app.Activity;

import config.ModuleCallback;
import config.ModuleConfig;

import resources.GrtConfig;
import resources.GrtManager;

import logging.Logger;

import grt.GrtEvents;

public class GrtModule {

    private static volatile boolean sInitialized;

    private static void initGrt(ModuleConfig config) {
        GrtConfig grtConfig = new GrtConfig.Builder(config.getContext())
                .setGrtKey(config.getGrtKey())
                .setProductionId(config.getProductionId())
                .setShowLog(config.isShowLog())
                .setDebug(config.isDebug())
                .setChannel(config.getGrtChannel())
                .build();
        GrtManager.init(grtConfig);

        final ModuleCallback callback = config.getCallback();
        Logger.info("GrtModule", "onGrtInitSuccess");
        if (callback != null) {
            callback.onGrtInitSuccess();
        }
    }

    public static void getLTV(GrtEvents.Callback grtCallback) {
        GrtManager.getLTV(grtCallback);
    }

    static void init(ModuleConfig config) {
        try {
            if (sInitialized) {
                return;
            }

            // If building the config or GrtManager.init throws, the callback is never called and
            // sInitialized stays false, so a later init tries again.
            GrtModule.initGrt(config);
            sInitialized = true;
        } catch (Throwable e) {
            Logger.error("GrtModule", "init GrtModule error", e);
        }
    }

    public static void openDebugView(Activity activity) {
        GrtManager.openDebugView(activity);
    }
}
