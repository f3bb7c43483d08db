package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook callback manager: the activity forwards its onActivityResult here,
 * and the result goes to the handler registered for that request code (LoginManager registers the
 * sign-in one; see LoginManager for the result's extras). Other request codes are ignored.
 */
public class CallbackManager {

    /**
     * Handles the result of one request code.
     */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    /**
     * Returns true when a registered handler took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
