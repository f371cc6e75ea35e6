package sdk.facade;

import android.os.Bundle;

/** An app event that the tag report carries. */
public class TrackEvent {
    private final String name;
    private final Bundle params;

    public TrackEvent(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Bundle getParams() {
        return params;
    }
}
