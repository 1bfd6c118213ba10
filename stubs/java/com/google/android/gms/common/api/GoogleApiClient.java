// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): the library
// is served by no public Maven registry. AgregarEquipo only builds a client; this one connects to
// nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
