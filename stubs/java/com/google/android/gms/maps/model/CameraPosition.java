// Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition):
// play-services-maps 17.0.0 is served but draws nothing without Google Play services on the device;
// this keeps where the map looks.
package com.google.android.gms.maps.model;

import java.util.Locale;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s zoom %.1f", target, zoom);
    }
}
