package entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A stored analytics event: its name, parameters, time and the commit (upload batch) it is in. */
public class Event {
    private final long id;
    private final long commitId;
    private final String name;
    private final String params;
    private final long timestamp;

    public Event(long id, long commitId, String name, String params, long timestamp) {
        this.id = id;
        this.commitId = commitId;
        this.name = name;
        this.params = params;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public long getCommitId() {
        return commitId;
    }

    /** The event as the collector takes it; null when its parameters are unreadable. */
    public static JSONObject toJson(Event event) {
        try {
            return new JSONObject()
                    .put("event_id", event.id)
                    .put("event_name", event.name)
                    .put("event_local_timestamp", event.timestamp)
                    .put("param", new JSONObject(event.params));
        } catch (JSONException e) {
            return null;
        }
    }
}
