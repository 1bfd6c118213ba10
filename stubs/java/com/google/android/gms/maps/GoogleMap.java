// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): play-services-maps
// 17.0.0 is served but draws nothing without Google Play services on the device. This map keeps the
// camera and markers that the app sets and writes them as text into the view of its MapFragment. It
// has no location source: getMyLocation() stays null.
package com.google.android.gms.maps;

import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera;

    GoogleMap(TextView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
        show();
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public Location getMyLocation() {
        return null;
    }

    /** Moves at once to the centre of the update's bounds, keeping the zoom. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        float zoom = camera != null ? camera.zoom : 0;
        camera = new CameraPosition(update.bounds.getCenter(), zoom, 0, 0);
        show();
        if (callback != null) callback.onFinish();
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        if (camera != null) sb.append("Mapa: ").append(camera);
        for (MarkerOptions m : markers) {
            sb.append('\n');
            if (m.getTitle() != null) sb.append(m.getTitle()).append(": ");
            sb.append(m.getPosition());
        }
        view.setText(sb);
    }
}
