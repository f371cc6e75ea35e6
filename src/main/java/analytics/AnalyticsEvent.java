package analytics;

import android.os.Bundle;

/** An analytics event for the collector: its name and parameters. */
public class AnalyticsEvent {
    private final String eventName;
    private final Bundle params;

    public AnalyticsEvent(String eventName, Bundle params) {
        this.eventName = eventName;
        this.params = params == null ? new Bundle() : params;
    }

    public String getEventName() {
        return eventName;
    }

    public Bundle getParams() {
        return params;
    }
}
