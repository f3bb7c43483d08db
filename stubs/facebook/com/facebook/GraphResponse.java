package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the answer of a Graph request: a JSON object or an error.
 */
public class GraphResponse {

    private final JSONObject mJsonObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJsonObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    /**
     * Null when the request succeeded.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
