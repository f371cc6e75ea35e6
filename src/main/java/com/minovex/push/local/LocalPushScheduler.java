/*
 * Stores each task as JSON in SharedPreferences under its event id and sets one RTC_WAKEUP alarm
 * per id. When an alarm rings, LocalPushReceiver calls fire, which reloads the task from storage.
 * A removed task's leftover alarm therefore shows nothing. A repeating task goes back through
 * schedule after each show.
 */
package com.minovex.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.notification.PushNotificationManager;

import java.util.Locale;
import java.util.Map;

import localpush.LocalPushData;
import pushtask.LocalPushTask;
import pushutil.Logger;
import pushutil.PushStats;

/**
 * Keeps the local pushes and sets an alarm for each. At its time a push shows through the "local"
 * display, with the content of the device's language (else the first), and a repeating one is
 * set again one interval later. A one-off push whose time has passed is refused.
 */
public class LocalPushScheduler {
    private static final String PREFS = "local_push_tasks";
    static final String EXTRA_EVENT_ID = "local_push_event_id";
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static PendingIntent alarm(Context context, String eventId) {
        Intent intent = new Intent(context, LocalPushReceiver.class).putExtra(EXTRA_EVENT_ID, eventId);
        // The request code comes from the event id and FLAG_UPDATE_CURRENT is set. Scheduling the
        // same id again therefore replaces its alarm, and remove can rebuild an equal
        // PendingIntent to cancel it.
        return PendingIntent.getBroadcast(context, eventId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The next time the push fires from now, or -1 when it never will. */
    static long nextTime(LocalPushTask task, long now) {
        long time = task.getAlarmTime();
        if (time > now) {
            return time;
        }
        if (!task.isRepeat() || task.getRepeatInterval() <= 0) {
            return -1;
        }
        // This gives the first repeat slot strictly after now. For example, alarmTime 1000,
        // interval 300 and now 1700 give (700/300+1)*300 = 900, so 1900. A slot exactly at now,
        // such as now 1600, is skipped and also gives 1900.
        return time + ((now - time) / task.getRepeatInterval() + 1) * task.getRepeatInterval();
    }

    public static void schedule(Context context, LocalPushTask task) {
        long next = nextTime(task, System.currentTimeMillis());
        if (next < 0) {
            Logger.info("local push " + task.getEventId() + " refused: its time has passed");
            // A refused task is reported as a failure with code 1001, and nothing is stored.
            PushStats.reportLocalFail(null, 1001);
            return;
        }
        // The task is stored before the alarm is set, so the lookup in fire finds it once the
        // alarm rings.
        prefs(context).edit().putString(task.getEventId(), gson.toJson(task)).apply();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, next, alarm(context, task.getEventId()));
    }

    public static void remove(Context context, String eventId) {
        prefs(context).edit().remove(eventId).apply();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context, eventId));
    }

    public static void removeAll(Context context) {
        // Every stored id has its entry removed and its alarm cancelled.
        for (String eventId : prefs(context).getAll().keySet()) {
            remove(context, eventId);
        }
    }

    /** The alarm of the push went off. */
    static void fire(Context context, String eventId) {
        String json = prefs(context).getString(eventId, null);
        if (json == null) {
            return;
        }
        LocalPushTask task = gson.fromJson(json, LocalPushTask.class);
        Map<String, NotificationContentEntity> contents = task.getContentMap();
        // The content whose key matches the device language wins, and otherwise the map's first
        // key in iteration order is used. An empty content map throws NoSuchElementException here.
        String key = contents.containsKey(Locale.getDefault().getLanguage()) ? Locale.getDefault().getLanguage()
                : contents.keySet().iterator().next();
        PushNotificationManager.getInstance().show(context, "local",
                new LocalPushData(eventId, key, contents.get(key), task.getExtension(), task.getDisturbType() != 0));
        if (task.isRepeat()) {
            // schedule recomputes the slot from the stored alarm time, moving the push one
            // interval past now, and rewrites its entry.
            schedule(context, task);
        } else {
            // A one-off push leaves storage once it has shown.
            prefs(context).edit().remove(eventId).apply();
        }
    }
}
