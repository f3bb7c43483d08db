package com.facebook;

/**
 * Stand-in for the Facebook access token: the token string of a sign-in, and the token of the
 * last successful sign-in as the current one (set by the LoginManager stand-in).
 */
public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "AccessToken{token=" + mToken + "}";
    }
}
