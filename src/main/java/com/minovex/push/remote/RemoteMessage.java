package com.minovex.push.remote;

import java.util.Map;

/** A message from the push service: its data ("title", "content", "content_id", "push_id", "extension"). */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
