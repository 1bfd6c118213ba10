/*
 * Shows one place on a map with its name and group. onCreate reads the coordinates and the two
 * texts from the launching Intent into fields. It then adds a map fragment centred on that point
 * and registers for the map callback. onMapReady, which runs later, reads the same fields to place
 * a titled marker. It also makes the my-location button frame both the user and the marker.
 */
package dramevio.mx.dramevio.activities;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import dramevio.mx.dramevio.R;

public class GoogleMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onCreate before getMapAsync, so they hold the Intent values by the time onMapReady
     * and the button listener read them.
     */
    double lat, lng;
    String desc, grupo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mapa);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra falls back to 0.0, so an Intent without coordinates centres the map on
        // latitude 0, longitude 0.
        lat = getIntent().getDoubleExtra("lat", 0.0);
        lng = getIntent().getDoubleExtra("lng", 0.0);
        desc = getIntent().getStringExtra("desc");
        grupo = getIntent().getStringExtra("grupo");

        LatLng latLng = new LatLng(lat, lng);
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        // Zoom 15, with tilt and bearing 0.
        mapOptions.camera(new CameraPosition(latLng, 15, 0, 0));
        MapFragment mMapFragment = MapFragment.newInstance(mapOptions);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_cnt, mMapFragment);
        fragmentTransaction.commit();
        // The map object arrives later through onMapReady, not from this call.
        mMapFragment.getMapAsync(this);
        TextView tv = (TextView) findViewById(R.id.nombreCroquis);
        tv.setText(desc);

        TextView tv1 = (TextView) findViewById(R.id.grupoCroquis);
        tv1.setText(grupo);
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap googleMap) {

        // Only with a granted location permission: without one, this call throws SecurityException.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        final LatLng loc = new LatLng(lat, lng);

        googleMap.addMarker(new MarkerOptions().position(loc).title(desc));

        googleMap.setOnMyLocationButtonClickListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {
                // getMyLocation is null until a position fix exists, which also covers the case
                // where the permission check above left the location layer off.
                if (googleMap.getMyLocation() != null) {
                    double mlat = googleMap.getMyLocation().getLatitude();
                    double mlng = googleMap.getMyLocation().getLongitude();
                    LatLng myloc = new LatLng(mlat, mlng);
                    // Frame both the user's position and the marker
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(myloc)
                            .include(loc)
                            .build();
                    float density = getApplicationContext().getResources().getDisplayMetrics().density;
                    // Padding of 50 dp turned into pixels, so on a screen of density 2.0 it is 100
                    // px on each edge.
                    int px = (int)(50 * density);
                    // Animates for 300 ms with no completion callback.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, px), 300, null);
                    // True consumes the click, so the map's own move to the user's position does
                    // not override this framing.
                    return true;
                }
                // False lets the map run its default my-location button behaviour.
                return false;
            }
        });
    }
}
