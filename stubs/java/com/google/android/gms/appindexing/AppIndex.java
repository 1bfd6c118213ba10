// Stand-in for Google Play services app indexing (com.google.android.gms.appindexing.AppIndex): the
// library is served by no public Maven registry; AgregarEquipo only names its API.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    private AppIndex() {}
}
