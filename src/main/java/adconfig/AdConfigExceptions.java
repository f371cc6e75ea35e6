package adconfig;

/** Why a config fetch gave no config although the request itself did not fail. */
public class AdConfigExceptions {
    /** The server has no newer config for this client. */
    public static class NoUpdateException extends Exception {
        public NoUpdateException(String message) {
            super(message);
        }
    }

    /** No fetch while the app is in the background. */
    public static class AppInBackgroundException extends Exception {
        public AppInBackgroundException(String message) {
            super(message);
        }
    }
}
