package com.drarania.unity.auth;

public final class R {
    private R() {
    }
}
