package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the result of a successful Facebook sign-in: the access token it gave.
 */
public class LoginResult {

    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
