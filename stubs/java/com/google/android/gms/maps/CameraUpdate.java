// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate):
// play-services-maps 17.0.0 is served but draws nothing without Google Play services on the device;
// this is a camera move that GoogleMap.animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
