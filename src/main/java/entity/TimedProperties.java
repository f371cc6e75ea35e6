/*
 * Pairs a JSON string with the time from which it holds; the string is stored as given and parsed
 * only when asked.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A set of properties (JSON) in force from its time on. */
public class TimedProperties {
    private final long timestamp;
    private final String json;

    public TimedProperties(long timestamp, String json) {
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
            // Parses anew on each call, so callers may change the result freely; text that is not
            // a JSON object gives an empty object.
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
