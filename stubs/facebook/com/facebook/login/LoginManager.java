package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for Facebook's login manager; the sign-in screen is the host's part.
 * Sign-in goes out as startActivityForResult(Intent with action ACTION_LOGIN
 * "com.facebook.login.STANDIN_LOGIN" and the asked permissions as the string-list extra
 * "permissions", REQUEST_CODE 64257). The result coming back through CallbackManager:
 * - RESULT_OK with the string extra "access_token": that token becomes the current AccessToken and
 *   the callback gets onSuccess(LoginResult with it);
 * - RESULT_OK without it: onError;
 * - any other result code (RESULT_CANCELED): onCancel.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.STANDIN_LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (token == null) {
                    callback.onError(new FacebookException("Sign-in result without " + EXTRA_ACCESS_TOKEN));
                    return true;
                }
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Signs in again (no new permissions), as a login-recoverable error asks.
     */
    public void resolveError(Activity activity, GraphResponse response) {
        logInWithReadPermissions(activity, Collections.<String>emptyList());
    }
}
