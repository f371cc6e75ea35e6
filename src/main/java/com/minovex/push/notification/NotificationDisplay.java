/*
 * Posts a push as a system notification and reports the show. show returns false, and reports
 * nothing, when push is off or the system refuses notifications. Otherwise it makes sure the
 * channel exists, builds the launcher tap intent, picks an id no active notification holds, then
 * posts and reports. isForegroundShow always returns false. nextId is shared by every instance and
 * guarded by the class lock.
 */
package com.minovex.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import pushutil.PushStats;

/**
 * Shows a push as a system notification with the app's small icon on its background colour; a tap
 * opens the app's launcher activity with the push's extras. In front, it shows nothing.
 */
public class NotificationDisplay implements PushDisplay {
    static final String CHANNEL_ID = "push_default";
    static final String QUIET_CHANNEL_ID = "push_quiet";
    /**
     * Ids start at 1 and only grow, and the loop in show skips any id still on screen.
     */
    private static int nextId = 1;
    private final int smallIcon;
    private final String iconBgColor;

    public NotificationDisplay(int smallIcon, String iconBgColor) {
        this.smallIcon = smallIcon;
        this.iconBgColor = iconBgColor;
    }

    @Override
    public boolean isForegroundShow(PushData data) {
        return false;
    }

    @Override
    public boolean show(Context context, PushData data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!push.PushSdk.isPushEnabled() || manager == null || !manager.areNotificationsEnabled()) {
            return false;
        }
        // Quiet pushes have a channel of their own, since a channel keeps the importance it was made with
        String channel = data.isSilent() ? QUIET_CHANNEL_ID : CHANNEL_ID;
        // Channels exist only from API 26, so older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, data.isSilent() ? "Quiet notifications" : "Notifications",
                    data.isSilent() ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity an empty intent is used, and it is still filled and set as
        // the tap action.
        if (tap == null) {
            tap = new Intent();
        }
        data.fillTapIntent(tap);
        int id;
        // The active list is read before the lock is taken. With nextId 3 and ids 3 and 4 still
        // shown, the loop picks 5 and leaves nextId at 6.
        android.service.notification.StatusBarNotification[] shown = manager.getActiveNotifications();
        synchronized (NotificationDisplay.class) {
            do {
                id = nextId++;
            } while (isShown(shown, id));
        }
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channel) : new Notification.Builder(context))
                .setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(data.getTitle())
                .setContentText(data.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (!TextUtils.isEmpty(iconBgColor)) {
            try {
                // An unparseable colour is ignored, and the notification keeps the default colour.
                builder.setColor(Color.parseColor(iconBgColor));
            } catch (IllegalArgumentException ignore) {
            }
        }
        if (data.getLargeIconResId() != 0) {
            builder.setLargeIcon(android.graphics.drawable.Icon.createWithResource(context, data.getLargeIconResId()));
        }
        manager.notify(id, builder.build());
        // A NotificationBean is reported as "online", and every other PushData is reported as
        // "local".
        PushStats.reportShow(data instanceof com.minovex.push.data.NotificationBean ? "online" : "local", data.getReportData());
        return true;
    }

    private static boolean isShown(android.service.notification.StatusBarNotification[] shown, int id) {
        for (android.service.notification.StatusBarNotification notification : shown) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
