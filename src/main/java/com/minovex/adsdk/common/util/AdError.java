package com.minovex.adsdk.common.util;

import android.os.Bundle;

/**
 * An ad SDK failure: a code and a message, and the details a network gave (an extra message, or a
 * bundle of error values). The constants are the kinds; each create call gives a copy with its
 * details. Load failures that a later try may cure support a retry.
 */
public class AdError {
    public static final AdError AdLoadFail = new AdError(1001, "ad load fail", true);
    public static final AdError NoFill = new AdError(1002, "no fill", true);
    public static final AdError Timeout = new AdError(1003, "ad load timeout", true);
    public static final AdError AdLoadBiddingRequestFail = new AdError(1004, "bidding request fail", true);
    public static final AdError AppInBackground = new AdError(1005, "app in background", false);
    public static final AdError AdShowFail = new AdError(2001, "ad show fail", false);
    public static final AdError AdapterInitFail = new AdError(3001, "adapter init fail", false);
    public static final AdError AdsdkInitFail = new AdError(3002, "ad sdk init fail", false);

    private final int code;
    private final String message;
    private final boolean retry;
    private String extraMsg;
    private Bundle extraBundle;

    private AdError(int code, String message, boolean retry) {
        this.code = code;
        this.message = message;
        this.retry = retry;
    }

    public AdError createExtraMsgError(String extraMsg) {
        AdError error = new AdError(code, message, retry);
        error.extraMsg = extraMsg;
        return error;
    }

    public AdError createExtraBundleError(Bundle extraBundle) {
        AdError error = new AdError(code, message, retry);
        error.extraBundle = extraBundle;
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The kind's message, without the network's details. */
    public String getMsg() {
        return message;
    }

    /** The kind's message with the extra message, when there is one. */
    public String getErrorMessage() {
        return extraMsg == null ? message : message + ": " + extraMsg;
    }

    /** A value of the extra bundle as a string, or "void" when it is absent. */
    public String getExtraBundleValue(String key) {
        Object value = extraBundle == null ? null : extraBundle.get(key);
        return value == null ? "void" : String.valueOf(value);
    }

    public boolean supportRetry() {
        return retry;
    }

    @Override
    public String toString() {
        return "AdError{" + code + ", " + getErrorMessage() + "}";
    }
}
