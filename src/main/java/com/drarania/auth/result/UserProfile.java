package com.drarania.auth.result;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The signed-in account: the Firebase user, its linked providers, the provider of this session,
 * and the fields the login server adds. Stored and sent to Unity as JSON.
 */
public class UserProfile {
    private static final Gson gson = new Gson();

    private String name;
    private String id;
    private String photo;
    private String email;
    private String providerId;
    private String firebaseToken;
    private List<ProviderInfo> providers;
    /** What the login server returned under "data". */
    private Map<String, Object> serverData;

    public UserProfile() {
    }

    public UserProfile(String name, String id, String photo, String email) {
        this.name = name;
        this.id = id;
        this.photo = photo;
        this.email = email;
    }

    /** Null for an empty or unreadable text, which means no user. */
    public static UserProfile fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, UserProfile.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson() {
        return gson.toJson(this);
    }

    /** Merges the login server's user fields into the profile. */
    @SuppressWarnings("unchecked")
    public void updateFromJson(JSONObject data) {
        Map<String, Object> fields = gson.fromJson(data.toString(), Map.class);
        if (serverData == null) {
            serverData = fields;
        } else {
            serverData.putAll(fields);
        }
    }

    public List<ProviderInfo> getProviders() {
        return providers;
    }

    public void setProviders(List<ProviderInfo> providers) {
        this.providers = providers;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
