/*
 * Routes a push notification to the display handler registered under its type string and decides
 * whether it may be shown. Callers register handlers on the single shared instance first. show
 * then finds the handler, blocks display when the app is in the foreground and the handler
 * declines, reports failures through PushStats, and otherwise lets the handler render it.
 */
package com.minovex.push.notification;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.push.data.NotificationBean;
import com.minovex.push.provider.HmsContentProvider;

import java.util.HashMap;
import java.util.Map;

import localpush.LocalPushData;
import pushutil.Logger;
import pushutil.PushStats;

public class PushNotificationManager {
    /**
     * Keyed by type string; registering an id that already exists replaces the earlier handler.
     */
    private final Map<String, PushDisplay> handlers = new HashMap<>();

    private PushNotificationManager() {
    }

    public static PushNotificationManager getInstance() {
        // The holder class, and so the instance, is initialised only on the first call here.
        return InstanceHolder.getInstance();
    }

    public void register(String id, PushDisplay display) {
        handlers.put(id, display);
    }

    public boolean show(Context context, String type, PushData data) {
        try {
            PushDisplay displayPush = handlers.get(type);
            if (displayPush == null) {
                Logger.info("local push show fail, because displayPush is null");
                PushStats.reportLocalFail(null, 1003);
                return false;
            }
            // For a foreground refusal the report data is cast by type: "online" expects
            // NotificationBean and "local" expects LocalPushData. Any other type reports nothing,
            // and a mismatched cast ends in the catch below, returning false.
            if (HmsContentProvider.appIsForeground() && !displayPush.isForegroundShow(data)) {
                if (TextUtils.equals(type, "online")) {
                    PushStats.reportOnlineFail(((NotificationBean) data).getReportData(), 1006);
                } else if (TextUtils.equals(type, "local")) {
                    PushStats.reportLocalFail(((LocalPushData) data).getReportData(), 1006);
                }
                Logger.info("local push show fail, because app is foreground and foreground notification interface return false");
                return false;
            }
            return displayPush.show(context, data);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }


    private static class InstanceHolder {
        private static final PushNotificationManager INSTANCE = new PushNotificationManager();

        static PushNotificationManager getInstance() {
            return INSTANCE;
        }
    }
}
