/*
 * Holds one linked provider's fields, fixed at construction; UserProfile keeps a list of these and
 * writes them out through Gson when it serializes itself.
 */
package com.drarania.auth.result;

/** One sign-in provider linked to the account. */
public class ProviderInfo {
    private final String providerId;
    private final String name;
    private final String email;
    private final String photo;
    private final String uid;

    public ProviderInfo(String providerId, String name, String email, String photo, String uid) {
        this.providerId = providerId;
        this.name = name;
        this.email = email;
        this.photo = photo;
        this.uid = uid;
    }

    public String getProviderId() {
        return providerId;
    }
}
