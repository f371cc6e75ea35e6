package entity;

/** The properties every event carries, from a time on. */
public class EventProperty extends TimedProperties {
    public EventProperty(long timestamp, String json) {
        super(timestamp, json);
    }
}
