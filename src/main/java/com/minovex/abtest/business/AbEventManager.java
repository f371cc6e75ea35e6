package com.minovex.abtest.business;

import com.minovex.abtest.util.AbTestLog;

/** The A/B SDK's own events. */
public class AbEventManager {
    /** The outcome of a remote config fetch (0 new config, 1 failed, 2 bad JSON, 3 not changed). */
    public static void sendConfigGetEvent(int result, long costMillis) {
        AbTestLog.log("abtest_config_get result=" + result + " cost=" + costMillis);
    }
}
