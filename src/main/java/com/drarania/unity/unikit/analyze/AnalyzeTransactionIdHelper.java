/*
 * Issues process-wide ids counting up from 1, and the lock stops concurrent callers from receiving
 * the same value.
 */
package com.drarania.unity.unikit.analyze;

public class AnalyzeTransactionIdHelper {
    private static long id;
    private static final Object LOCK = new Object();

    public static long get() {
        synchronized (LOCK) {
            return ++id;
        }
    }
}
