package com.facebook;

/**
 * Stand-in for the error of a Graph request: its category says how to recover.
 */
public class FacebookRequestError {

    public enum Category {
        LOGIN_RECOVERABLE,
        TRANSIENT,
        OTHER
    }

    private final Category mCategory;

    FacebookRequestError(Category category) {
        mCategory = category;
    }

    public Category getCategory() {
        return mCategory;
    }
}
