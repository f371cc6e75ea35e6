// Stand-in for Google Identity sign-in (play-services-auth), a sign-in service that cannot be had
// here: One Tap hands back the Google ID token that the account picker put in its result, and
// signs in no real account. See README "Stand-ins".
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest();
        }
    }

    public static class GoogleIdTokenRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setSupported(boolean supported) {
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                return this;
            }

            public Builder setFilterByAuthorizedAccounts(boolean filter) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions();
            }
        }
    }
}
