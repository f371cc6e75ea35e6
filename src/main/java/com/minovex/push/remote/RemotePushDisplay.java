package com.minovex.push.remote;

import android.app.Application;

import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.PushNotificationManager;

import java.util.Map;

/** What to do with a message from the push service: by default, show it as an online push. */
public class RemotePushDisplay {
    private final Application application;

    public RemotePushDisplay(Application application) {
        this.application = application;
    }

    /** Whether the message shows while the app is in front. */
    public boolean isForegroundShow(RemoteMessage message) {
        return false;
    }

    public boolean show(RemoteMessage message) {
        Map<String, String> data = message.getData();
        return PushNotificationManager.getInstance().show(application, "online", new NotificationBean(
                data.get("content_id"), data.get("push_id"), data.get("title"), data.get("content"), data.get("extension")));
    }
}
