// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMapOptions):
// play-services-maps 17.0.0 is served but draws nothing without Google Play services on the device;
// this carries the first camera into MapFragment.newInstance.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

    private CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
