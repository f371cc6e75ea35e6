package adconfig;

import java.io.IOException;

/**
 * A failed config fetch, sorted by cause: no update or the app in the background end the fetch
 * (fatal); a refused or useless server answer is a server error; a failed connection is a network
 * error; anything else (an invalid config) is a config error.
 */
public class AdConfigError {
    public static final int CODE_UNKNOWN = 0;
    public static final int CODE_NETWORK = 1;
    public static final int CODE_SERVER = 2;
    public static final int CODE_NO_UPDATE = 3;
    public static final int CODE_IN_BACKGROUND = 4;

    private final int code;
    private final String message;

    private AdConfigError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdConfigError fromThrowable(Throwable t) {
        String message = t == null ? null : t.getMessage();
        if (t instanceof AdConfigExceptions.NoUpdateException) {
            return new AdConfigError(CODE_NO_UPDATE, message);
        }
        if (t instanceof AdConfigExceptions.AppInBackgroundException) {
            return new AdConfigError(CODE_IN_BACKGROUND, message);
        }
        if (t instanceof IOException) {
            boolean server = message != null && (message.startsWith("request fail") || message.startsWith("unuseful response")
                    || message.startsWith("response body"));
            return new AdConfigError(server ? CODE_SERVER : CODE_NETWORK, message);
        }
        return new AdConfigError(CODE_UNKNOWN, message);
    }

    public String getCode() {
        return String.valueOf(code);
    }

    public String getMessage() {
        return message;
    }

    public boolean isFatal() {
        return code == CODE_NO_UPDATE || code == CODE_IN_BACKGROUND;
    }

    public boolean isNetworkError() {
        return code == CODE_NETWORK;
    }

    public boolean isServerError() {
        return code == CODE_SERVER;
    }
}
