/*
 * Process-wide counters of uploaded events, failed uploads and read events. Every method
 * synchronizes on the single instance, so callers on different threads do not lose increments.
 */
package core;

import java.util.List;

import entity.Event;
import util.Log;

/** The core's own upload statistics, counted while collecting is on. */
public class EventMonitor {
    private static final EventMonitor instance = new EventMonitor();
    private int uploaded;
    private int failures;
    private int read;

    public static EventMonitor getInstance() {
        return instance;
    }

    public synchronized void recordSuccess(int count) {
        uploaded += count;
    }

    /**
     * Counts one failure per call, however many events the commit held.
     */
    public synchronized void recordFailure(long commitId) {
        failures++;
        Log.warn("EventMonitor", "upload of commit " + commitId + " failed");
    }

    public synchronized void recordEvents(List<Event> events) {
        // A null list counts as zero events rather than throwing.
        read += events == null ? 0 : events.size();
    }

    public synchronized void recordEvent(Event event, long commitId) {
        // This only logs and changes no counter. A null event throws on getName.
        Log.logInfo("EventMonitor", "commit " + commitId + " carries " + event.getName());
    }

    public synchronized int getUploaded() {
        return uploaded;
    }

    public synchronized int getFailures() {
        return failures;
    }
}
