// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that cannot
// be had here. Its store answers unpaid: products can be listed, a purchase flow ends with the
// player not paying, and no purchases are owned. See README "Stand-ins".
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
