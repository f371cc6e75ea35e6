// Stand-in for Google User Messaging Platform (com.google.android.ump), a consent service that cannot
// be had here. Consent is required in the EEA and the UK (by the device country) until a form
// was shown; showing a form gives consent for all purposes. See README "Stand-ins".
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
