package tag;

import app.device.Named;

/** A device tag: its class (one of the app.device enums) and the value behind it. */
public class TagValue {
    private final Named type;
    private final Object value;

    public TagValue(Named type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Named getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
