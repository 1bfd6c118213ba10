// Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition): the
// library is served by no public Maven registry; this keeps where the map looks.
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
