package com.drarania.abcenter.bridge;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's current tags for the A/B center, and who to tell when they change. */
public class AbUserTagManager {
    private static final AbUserTagManager instance = new AbUserTagManager();
    private volatile Map<String, String> tags = new ConcurrentHashMap<>();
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

    /** Takes the user's tags as they are now (entries without a value left out), and tells the listeners. */
    public void update(Map<String, String> userTags, String firstAppVersion) {
        Map<String, String> newTags = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> tag : userTags.entrySet()) {
            if (tag.getValue() != null) {
                newTags.put(tag.getKey(), tag.getValue());
            }
        }
        tags = newTags;
        this.firstAppVersion = firstAppVersion == null ? "" : firstAppVersion;
        AbUserTagData data = generaAbUserTagData();
        for (Listener listener : listeners) {
            listener.onChange(data);
        }
    }

    public void observeAbUserTagChange(Listener listener) {
        listeners.add(listener);
    }
}
