// Stand-in for Google Play services (com.google.android.gms.common.api.Api): the library is served
// by no public Maven registry; this is only the type that GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public final class Api {
}
