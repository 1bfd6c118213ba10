// Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback): the
// library is served by no public Maven registry; MapFragment calls this once its stand-in map exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
