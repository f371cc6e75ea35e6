package com.drarania.unity.unikit.push;

import com.minovex.push.notification.b_2;
import com.minovex.push.notification.e_2;

public class UnityRemoteNotification extends e_2 {

    public UnityRemoteNotification(int notificationId, String groupingKey) {
        super(notificationId, groupingKey);
    }

    /**
     * Returns the superclass decision unchanged.
     */
    @Override
    public boolean isForegroundShow(b_2 notificationBean) {
        return super.isForegroundShow(notificationBean);
    }
}
