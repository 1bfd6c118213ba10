// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory):
// play-services-maps 17.0.0 is served but draws nothing without Google Play services on the device;
// only the bounds update that the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
