package entity;

/** The device's and app's properties, from a time on. */
public class DynamicProperty extends TimedProperties {
    public DynamicProperty(long timestamp, String json) {
        super(timestamp, json);
    }
}
