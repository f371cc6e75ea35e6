package entity;

/** The user's properties, from a time on. */
public class UserProperty extends TimedProperties {
    public UserProperty(long timestamp, String json) {
        super(timestamp, json);
    }
}
