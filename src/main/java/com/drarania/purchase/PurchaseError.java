package com.drarania.purchase;

/** A purchase failure: a code and a message. */
public class PurchaseError {
    /** The store answered with this response code. */
    public static final int STORE_ERROR = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int PRODUCT_NOT_FOUND = 3;
    public static final int USER_CANCELED = 4;
    public static final int PURCHASE_NOT_FOUND = 5;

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
