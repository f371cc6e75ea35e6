package callback;

import com.drarania.auth.result.UserProfile;

/** An account was linked; the profile now lists the new provider. */
public interface LinkCallback {
    void onSuccess(UserProfile userProfile);
}
