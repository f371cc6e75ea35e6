/*
 * Carries an error code, a message and optional extra info; toString joins all three for logs.
 */
package com.drarania.auth.result;

import java.util.Map;

/** An auth failure as Unity receives it (Gson writes the fields by name). */
public class AuthError {
    private final int errorCode;
    private final String errorMsg;
    /**
     * Stays null until setExtraInfo is called; toString then prints "null".
     */
    private Map<String, Object> extraInfo;

    public AuthError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "AuthError{" + errorCode + ", " + errorMsg + ", " + extraInfo + "}";
    }
}
