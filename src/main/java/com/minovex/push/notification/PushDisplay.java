package com.minovex.push.notification;

import android.content.Context;

/** Shows a push, and decides whether it shows while the app is in front. */
public interface PushDisplay {
    boolean isForegroundShow(PushData data);

    boolean show(Context context, PushData data);
}
