/*
 * Describes one local push and schedules it. The Builder fills the package-private fields, and
 * handle passes the task to LocalPushScheduler with the context it is given, for example through
 * PushSupport.setMessageHandler, which supplies the application context.
 */
package pushtask;

import android.content.Context;

import com.minovex.push.local.LocalPushScheduler;
import com.minovex.push.local.data.db.NotificationContentEntity;

import java.util.Map;

import pushhandler.PushMessageHandler;

/**
 * A local push to schedule: its event id, its contents, when it fires (epoch milliseconds) and
 * how often it repeats, the game's extension, and its disturb type (not 0: shown silently).
 */
public class LocalPushTask implements PushMessageHandler {
    boolean repeat;
    Map<String, NotificationContentEntity> contentMap;
    String eventId;
    long alarmTime;
    long repeatInterval;
    Map<String, String> extension;
    int disturbType;

    public boolean isRepeat() {
        return repeat;
    }

    public Map<String, NotificationContentEntity> getContentMap() {
        return contentMap;
    }

    public String getEventId() {
        return eventId;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public int getDisturbType() {
        return disturbType;
    }

    @Override
    public void handle(Context context) {
        // Passes this task itself, so the scheduler reads its settings through the getters above.
        LocalPushScheduler.schedule(context, this);
    }

    public static class Builder {
        /**
         * Wraps one task created up front: every setter writes straight into it, and build returns
         * that same object. A second build, or a setter called after build, therefore changes a
         * task already handed out.
         */
        private final LocalPushTask task = new LocalPushTask();

        public Builder setRepeat(boolean repeat) {
            task.repeat = repeat;
            return this;
        }

        public Builder setContentMap(Map<String, NotificationContentEntity> contentMap) {
            task.contentMap = contentMap;
            return this;
        }

        public Builder setEventId(String eventId) {
            task.eventId = eventId;
            return this;
        }

        public Builder setAlarmTime(long alarmTime) {
            task.alarmTime = alarmTime;
            return this;
        }

        public Builder setRepeatInterval(long repeatInterval) {
            task.repeatInterval = repeatInterval;
            return this;
        }

        public Builder setExtension(Map<String, String> extension) {
            task.extension = extension;
            return this;
        }

        public Builder setDisturbType(int disturbType) {
            task.disturbType = disturbType;
            return this;
        }

        /**
         * No validation here: unset fields keep Java defaults, so the maps and event id stay null
         * and the times and disturb type stay zero.
         */
        public LocalPushTask build() {
            return task;
        }
    }
}
