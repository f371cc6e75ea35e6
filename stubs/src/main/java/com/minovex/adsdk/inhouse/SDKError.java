// Stand-in for the in-house ad engine's error (see LiteAdSDK).
package com.minovex.adsdk.inhouse;

public class SDKError {
    private final int code;
    private final String message;

    public SDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getNetworkErrorCode() {
        return code;
    }

    public String getNetworkErrorMessage() {
        return message;
    }
}
