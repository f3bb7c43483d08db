package com.facebook;

/**
 * Stand-in for the Facebook result callback: success with a result, cancel, or error.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
