// Stand-in for Google Play services maps (com.google.android.gms.maps.model.LatLng):
// play-services-maps 17.0.0 is served but draws nothing without Google Play services on the device;
// activities/GoogleMap gets this plain value class instead.
package com.google.android.gms.maps.model;

import java.util.Locale;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }
}
