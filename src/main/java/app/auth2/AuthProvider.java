package app.auth2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import callback.AuthCallback;
import callback.LoginCallback;
import callback.SuccessCallback;
import auth.track.LoginTiming;

/*
 * Auth2 Auth Provider Interface
 */
public abstract class AuthProvider {

    /**
     * Gets the provider id.
     */
    public abstract String getProviderId();

    /**
     * on activity result
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * on prepare
     */
    public void onPrepare(@NonNull SuccessCallback successCallback, @NonNull AuthCallback authCallback) {

    }

    /**
     * start sign in
     */
    public void startSignIn(@NonNull Activity activity, @NonNull SuccessCallback successCallback, @NonNull AuthCallback authCallback, int retry) {

    }

    /**
     * handleResult
     */
    public void handleResult(@NonNull Activity activity, @NonNull LoginCallback authLogin, @NonNull LoginTiming authSuccess, int retry) {
    }

    /**
     * on logout
     */
    public void onLogout() {

    }

    /**
     * on start
     */
    public void onStart(@NonNull Activity activity) {

    }

    /**
     * on login completed
     */
    public void onLoginCompleted(@NonNull SuccessCallback authSuccess, @NonNull AuthCallback authCallback) {

    }
    
    /**
     * Gets the Web Client ID using resource identifier
     * 
     * @return Web Client ID string
     */
    protected String getWebClientId(Activity activity) {
        // Resolved by name at runtime, so this module needs no compile-time reference to the
        // string.
        Resources resources = activity.getResources();
        int resId = resources.getIdentifier("default_web_client_id", "string", activity.getPackageName());
        // If the resource is absent, resId is 0 and getString throws Resources.NotFoundException.
        return activity.getString(resId);
    }
}
