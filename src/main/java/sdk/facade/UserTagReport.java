package sdk.facade;

import java.util.Map;

/** Tags to report to the tag server, with a reason. */
public class UserTagReport {
    private final String reason;
    private final Map<String, String> tags;

    public UserTagReport(String reason, Map<String, String> tags) {
        this.reason = reason;
        this.tags = tags;
    }

    public String getReason() {
        return reason;
    }

    public Map<String, String> getTags() {
        return tags;
    }
}
