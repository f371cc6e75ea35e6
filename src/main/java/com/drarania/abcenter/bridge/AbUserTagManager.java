package com.drarania.abcenter.bridge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's current tags for the A/B center, and who to tell when they change. */
public class AbUserTagManager {
    private static final AbUserTagManager instance = new AbUserTagManager();
    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile String firstAppVersion = "";

    public interface Listener {
        void onChange(AbUserTagData data);
    }

    public static AbUserTagManager get() {
        return instance;
    }

    public AbUserTagData generaAbUserTagData() {
        return new AbUserTagData(tags, firstAppVersion);
    }

    public void observeAbUserTagChange(Listener listener) {
        listeners.add(listener);
    }
}
