package network.http;

/** Hears the timings of each finished HTTP call. */
public interface RequestMetrics {
    void onRequestFinished(RequestTimingResult metrics);
}
