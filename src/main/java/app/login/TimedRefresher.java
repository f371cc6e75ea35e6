package app.login;

import app.cleanup.ExpiryCleaner;
import app.store.PreferenceStore;

/**
 * Utility for managing time-based refresh operations
 */
public class TimedRefresher {

    // Interval constants
    private static final long REFRESH_THRESHOLD_MS = 7L * 24 * 60 * 60 * 1000;
    private static final long REFRESH_INTERVAL_MS = 30L * 24 * 60 * 60 * 1000;

    // Dependencies
    private final PreferenceStore store;
    private final String tag;
    private final String key;

    /**
     * Constructor
     * @param store Store holding the last refresh timestamp
     * @param tag First argument passed to the cleaner
     * @param keyValue Second argument passed to the cleaner
     */
    public TimedRefresher(PreferenceStore store, String tag, String keyValue) {
        this.store = store;
        this.tag = tag;
        this.key = keyValue;
    }

    /**
     * Saves the timestamp
     */
    private void saveTimestamp(long timestamp) {
        store.setLastCheckTime(timestamp);
    }

    /**
     * Checks if sufficient time has elapsed and triggers refresh if needed
     */
    public void checkAndRefresh() {
        long currentTime = System.currentTimeMillis();
        long storedTime = store.getLastCheckTime();

        // Zero means nothing was stored: the first call only records now, so cleanup waits a full
        // threshold.
        if (storedTime == 0) {
            saveTimestamp(currentTime);
            return;
        }

        // Skips until seven days (604,800,000 ms) pass; a clock set backwards also skips.
        if (currentTime - storedTime < REFRESH_THRESHOLD_MS) {
            return;
        }

        // Saved before cleaning, so a throwing cleaner is not retried until another threshold
        // passes.
        saveTimestamp(currentTime);
        ExpiryCleaner.cleanExpired(tag, key, REFRESH_INTERVAL_MS);
    }
}
