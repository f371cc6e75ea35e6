package com.minovex.push.notification;

import android.content.Intent;
import android.os.Bundle;

/** A push to show: its texts, the extras its tap opens the app with, and what its events carry. */
public interface PushData {
    String getTitle();

    String getContent();

    /** The large icon's drawable id, 0 for none. */
    int getLargeIconResId();

    boolean isSilent();

    /** Puts the extras that tell the app which push was tapped. */
    void fillTapIntent(Intent intent);

    Bundle getReportData();
}
