package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in options: whether the email is asked for and the server client id
 * an id token is asked for. They go out as extras of the sign-in intent (see Auth).
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean mEmailRequested;
    private final String mServerClientId;

    private GoogleSignInOptions(boolean emailRequested, String serverClientId) {
        mEmailRequested = emailRequested;
        mServerClientId = serverClientId;
    }

    public boolean isEmailRequested() {
        return mEmailRequested;
    }

    public String getServerClientId() {
        return mServerClientId;
    }

    public static final class Builder {

        private boolean mEmailRequested;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mEmailRequested = options.mEmailRequested;
            mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mEmailRequested, mServerClientId);
        }
    }
}
