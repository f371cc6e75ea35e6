package sdk.facade;

import java.util.ArrayList;
import java.util.List;

/** The app events waiting for the next tag report, and the tag data they go with. */
public class EventManager {
    private static final EventManager instance = new EventManager();
    private final List<TrackEvent> events = new ArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    public synchronized void logEvent(TrackEvent event) {
        events.add(event);
    }

    synchronized List<TrackEvent> takeEvents() {
        List<TrackEvent> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /** Puts back, ahead of the newer ones, events whose report did not go through. */
    synchronized void returnEvents(List<TrackEvent> taken) {
        events.addAll(0, taken);
    }

    public UserTagData getConfig() {
        return UserTagManager.getInstance().getUserTagData();
    }
}
