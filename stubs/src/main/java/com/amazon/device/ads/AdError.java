// Stand-in for Amazon Publisher Services' error (see AdRegistration).
package com.amazon.device.ads;

public class AdError {
    private final String code;
    private final String message;

    public AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
