package entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A set of properties in force from its time on. */
public class UserProperty {
    private final long timestamp;
    private final String json;

    public UserProperty(long timestamp, String json) {
        this.timestamp = timestamp;
        this.json = json;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getJsonString() {
        return json;
    }

    public JSONObject getJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
