// Stand-in for PubMatic OpenWrap, an ad service that cannot be had here: it takes its settings and
// bids on nothing. See README "Stand-ins".
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

public class OpenWrapSDK {
    public enum LogLevel {All, Off}

    public static void setLogLevel(LogLevel level) {
    }

    public static void allowLocationAccess(boolean allow) {
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
    }

    public static void addExternalUserId(POBExternalUserId userId) {
    }
}
