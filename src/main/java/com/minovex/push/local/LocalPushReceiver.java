/*
 * Takes the alarm set by LocalPushScheduler and passes its event id to fire. An intent without the
 * id is ignored.
 */
package com.minovex.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A local push's alarm. */
public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String eventId = intent.getStringExtra(LocalPushScheduler.EXTRA_EVENT_ID);
        if (eventId != null) {
            LocalPushScheduler.fire(context, eventId);
        }
    }
}
