package deeplink;

import java.util.HashMap;
import java.util.Map;

/** A deep link the app was opened with, or one the install was attributed with (deferred). */
public class DeepLinkData {
    private final Map<String, String> params;
    private final boolean deferred;

    public DeepLinkData(Map<String, String> params, boolean deferred) {
        this.params = params == null ? new HashMap<>() : params;
        this.deferred = deferred;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
