package app.module;

import android.app.Activity;
import android.content.Context;

import push.PushSdk;

import pushsupport.PushSupport;

import pushcallback.PushCallback;

import pushhandler.PushMessageHandler;

import config.ModuleCallback;
import config.ModuleConfig;

import logging.Logger;

/**
 * No init of its own; the methods delegate straight to PushSdk or PushSupport.
 */
public class PushModule {

    public static void setPushEnabled(boolean enable) {
        PushSdk.setPushEnabled(enable);
    }

    public static boolean isNotificationEnabled(Context context) {
        return PushSdk.isNotificationEnabled(context);
    }

    public static boolean isPushAvailable(Context context) {
        return PushSdk.isPushAvailable(context);
    }

    /**
     * Reports success unconditionally from ModuleManager.initModules. Nothing is started here.
     */
    public static void notifyPushInit(ModuleConfig config) {
        final ModuleCallback callback = config.getCallback();

        Logger.info("PushModule", "onPushInitSuccess");
        if (callback != null) {
            callback.onPushInitSuccess();
        }
    }

    public static void processPushIntent(Activity activity, int bizType) {
        PushSdk.processIntent(activity, bizType);
    }

    public static void refreshPushToken() {
        PushSupport.refreshPushToken();
    }

    public static void setPushTag(String pushTag){
        PushSupport.setPushTag(pushTag);
    }

    public static void bindPushCallback(Activity activity, int bizType,
                                             String messageId, PushCallback callback) {
        PushSdk.bindCallback(activity, bizType, messageId, callback);
    }

    public static void bindPushListener(Activity activity, String messageId, PushCallback callback) {
        PushSdk.bindListener(activity, messageId, callback);
    }

    public static void setPushMessageHandler(PushMessageHandler handler) {
        PushSupport.setMessageHandler(handler);
    }
}
