package analytics;

import android.os.Bundle;

import app.module.AnalyzeModule;

/** An analytics event of the kit's own: a name and its parameters, reported once built. */
public class EventTracker {
    private final String name;
    private final Bundle params;

    private EventTracker(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    /** Through the analytics module, which drops it before the privacy agreement. */
    public void report() {
        AnalyzeModule.sendEvent(new AnalyticsEvent(name, params));
    }

    public static class Builder {
        private final String name;
        private Bundle params = new Bundle();

        public Builder(String name) {
            this.name = name;
        }

        public Builder withParams(Bundle params) {
            if (params != null) {
                this.params = params;
            }
            return this;
        }

        public EventTracker build() {
            return new EventTracker(name, params);
        }
    }
}
