/*
 * Notification display that passes its small icon and icon background colour to
 * NotificationDisplay and keeps the parent's foreground decision unchanged.
 */
package com.drarania.unity.unikit.push;

import com.minovex.push.notification.NotificationDisplay;
import com.minovex.push.notification.PushData;

public class UnityRemoteNotification extends NotificationDisplay {

    public UnityRemoteNotification(int smallIcon, String iconBgColor) {
        super(smallIcon, iconBgColor);
    }

    /**
     * Delegates straight to the parent, so foreground behaviour matches NotificationDisplay's.
     */
    @Override
    public boolean isForegroundShow(PushData notificationBean) {
        return super.isForegroundShow(notificationBean);
    }
}
