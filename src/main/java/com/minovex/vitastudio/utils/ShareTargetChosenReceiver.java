/*
 * Receives the share chooser's callback broadcast, reads the picked component from
 * EXTRA_CHOSEN_COMPONENT and hands it to ShareUtils.onShareTargetChosen; the component may be
 * null.
 */
package com.minovex.vitastudio.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ShareTargetChosenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName selected =
                intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        ShareUtils.onShareTargetChosen(selected);
    }
}
