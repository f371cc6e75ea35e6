package com.drarania.purchase;

/** A purchase failure: a code and a message. */
public class PurchaseError {
    private final int code;
    private final String message;

    public PurchaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PurchaseError{" + code + ", " + message + "}";
    }
}
