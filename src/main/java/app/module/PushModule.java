/*
 * Forwards the game's push calls to PushSdk and PushSupport, keeping no state and needing no init
 * of its own. notifyPushInit only logs and tells the config's callback that push is ready.
 * ModuleManager.initModules calls it after the purchase module has started.
 */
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

public class PushModule {

    public static void setPushEnabled(boolean enable) {
        PushSdk.setPushEnabled(enable);
    }

    public static boolean isGotoSettingEnabled(Context context) {
        return PushSdk.isGotoSettingEnabled(context);
    }

    public static boolean isPermissionEnabled(Context context) {
        return PushSdk.isPermissionEnabled(context);
    }

    public static void notifyPushInit(ModuleConfig config) {
        final ModuleCallback callback = config.getCallback();

        Logger.info("PushModule", "onPushInitSuccess");
        if (callback != null) {
            callback.onPushInitSuccess();
        }
    }

    /**
     * bizType is passed to PushSdk.processIntent unchanged.
     */
    public static void processPushIntent(Activity activity, int bizType) {
        PushSdk.processIntent(activity, bizType);
    }

    public static void removeAllLocalPush() {
        PushSupport.removeAllLocalPush();
    }

    public static void removeLocalPush(String eventId){
        PushSupport.removeLocalPush(eventId);
    }

    /**
     * This overload passes the caller's type through; the one below leaves the type to PushSdk.
     */
    public static void requestPushPermission(Activity activity, int type,
                                             String messageName, PushCallback callback) {
        PushSdk.requestPermission(activity, type, messageName, callback);
    }

    public static void requestPushPermission(Activity activity, String messageName, PushCallback callback) {
        PushSdk.requestPermission(activity, messageName, callback);
    }

    public static void setPushMessageHandler(PushMessageHandler handler) {
        PushSupport.setMessageHandler(handler);
    }
}
