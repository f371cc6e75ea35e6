/*
 * Bridges the device push service to the SDK's receiver. register hands the service a listener
 * that forwards each token unchanged and wraps each message's data map in a RemoteMessage.
 */
package com.minovex.push.remote;

import pushremote.PushRegisterDetails;
import pushservice.PushService;

/** Registers with the device's push service, which hands back a token and the messages. */
public class ServicePushRegisterProcessor implements IRemotePushRegisterProcessor {
    @Override
    public void register(PushRegisterDetails details) {
        PushService.register(details.getContext(), new PushService.Listener() {
            @Override
            public void onToken(String token) {
                details.getReceiver().onToken(token);
            }

            @Override
            public void onMessage(java.util.Map<String, String> data) {
                // The receiver is looked up from details on every callback rather than captured
                // once.
                details.getReceiver().onMessage(new RemoteMessage(data));
            }
        });
    }

    @Override
    public void unregister() {
        PushService.unregister();
    }
}
