package com.facebook;

/**
 * Stand-in for the Facebook SDK's error: a runtime exception with a message.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
