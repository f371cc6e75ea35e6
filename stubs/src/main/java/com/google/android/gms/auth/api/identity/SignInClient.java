// Stand-in for Google Identity sign-in (play-services-auth), a sign-in service that cannot be had
// here: One Tap hands back the Google ID token that the account picker put in its result, and
// signs in no real account. See README "Stand-ins".
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The account picker answers with the extra "id_token"; without one the pick was cancelled. */
public class SignInClient {
    public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.auth.api.identity.PICK_ACCOUNT";
    public static final String EXTRA_ID_TOKEN = "id_token";
    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Intent picker = new Intent(ACTION_PICK_ACCOUNT).setPackage(context.getPackageName());
        return Tasks.forResult(new BeginSignInResult(PendingIntent.getActivity(context, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (token == null) {
            throw new ApiException(new Status(CommonStatusCodes.CANCELED));
        }
        return new SignInCredential(token);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
