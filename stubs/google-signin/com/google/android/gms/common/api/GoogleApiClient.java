package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services client: keeps the APIs it was built with and their
 * options. There is no Play services to connect to, so it never fails and the
 * OnConnectionFailedListener is never called.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<Api<?>, Object> mApiOptions;

    private GoogleApiClient(Map<Api<?>, Object> apiOptions) {
        mApiOptions = apiOptions;
    }

    /**
     * The options the API was added with, null if it was not added.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApiOptions.get(api);
    }

    public static final class Builder {

        private final Map<Api<?>, Object> mApiOptions = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(mApiOptions));
        }
    }
}
