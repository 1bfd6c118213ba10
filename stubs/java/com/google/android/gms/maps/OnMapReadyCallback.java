// Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback):
// play-services-maps 17.0.0 is served but draws nothing without Google Play services on the device;
// MapFragment calls this once its stand-in map exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
