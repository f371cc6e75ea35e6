/*
 * Contract for registering and unregistering remote push with given details.
 */
package com.minovex.push.remote;

import pushremote.PushRegisterDetails;

public interface IRemotePushRegisterProcessor {
    public void register(PushRegisterDetails details);
    public void unregister();
}
