package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's entry point; the sign-in screen is the host's part.
 * getSignInIntent gives an Intent with action ACTION_SIGN_IN "com.google.android.gms.auth.STANDIN_SIGN_IN"
 * carrying the client's sign-in options as extras "server_client_id" (string, from requestIdToken)
 * and "request_email" (boolean); the app starts it for a result with its own request code.
 * The returned data is read by getSignInResultFromIntent: success when it carries the string extra
 * "id_token"; the account's id is the string extra "id" (LoginActivity goes on only when it is
 * set). Without "id_token" (cancelled, or no data) the result fails with status 16 (cancelled).
 */
public final class Auth {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STANDIN_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ID = "id";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static class SignInApi {

        private static final int STATUS_SUCCESS = 0;
        private static final int STATUS_CANCELED = 16;

        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SIGN_IN);
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options != null) {
                intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
                intent.putExtra(EXTRA_REQUEST_EMAIL, options.isEmailRequested());
            }
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
            if (idToken == null) {
                return new GoogleSignInResult(null, new Status(STATUS_CANCELED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), idToken);
            return new GoogleSignInResult(account, new Status(STATUS_SUCCESS));
        }
    }
}
