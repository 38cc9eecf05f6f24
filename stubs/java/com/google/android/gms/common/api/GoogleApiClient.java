package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' API client: the sign-in service is not rebuilt, and
 * connect() signs in at once.
 */
public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
