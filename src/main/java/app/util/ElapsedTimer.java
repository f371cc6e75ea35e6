/*
 * Records two elapsed times measured from one shared start mark, kept in atomics so any thread can
 * set or read them. markStart should run first: without it the start is 0, and each stop records
 * the full current epoch milliseconds.
 */
package app.util;

import java.util.concurrent.atomic.AtomicLong;

public class ElapsedTimer {
    private static final AtomicLong startTime = new AtomicLong(0);
    private static final AtomicLong firstStopDuration = new AtomicLong(0);
    private static final AtomicLong secondStopDuration = new AtomicLong(0);


    public static long getStartedDuration() {
        return firstStopDuration.get();
    }

    public static long getSecondDuration() {
        return secondStopDuration.get();
    }

    public static void markFirstStop() {
        firstStopDuration.set(System.currentTimeMillis() - startTime.get());
    }

    public static void markSecondStop() {
        secondStopDuration.set(System.currentTimeMillis() - startTime.get());
    }

    public static void markStart() {
        startTime.set(System.currentTimeMillis());
    }
}
