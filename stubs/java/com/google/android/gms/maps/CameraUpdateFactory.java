// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory): the
// library is served by no public Maven registry; only the bounds update that the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
