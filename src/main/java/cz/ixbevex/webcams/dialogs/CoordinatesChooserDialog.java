/*
 * Lets the user pick a point on a map and return it to the caller as an activity result. onCreate
 * reads the start coordinates and the "empty" flag from the launching intent, then requests the
 * map asynchronously. onMapReady adds a hidden marker and either shows a zoomed-out world view or
 * centres on the given point with the marker shown. Each map tap moves the marker and overwrites
 * the latitude and longitude fields. The save button returns the rounded values with RESULT_OK,
 * but only once the marker exists and is visible.
 */
package cz.ixbevex.webcams.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.elromex.webcamviewer.app.R;

import java.util.Locale;

public class CoordinatesChooserDialog extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Filled from the intent extras and then replaced on each map tap; returnCoordinates sends
     * back whatever they hold at save time.
     */
    private Double latitude;
    private Double longitude;
    private Marker marker;
    /**
     * Allows a single zoom-in jump: it is set at the end of onCreate and cleared once a tap has
     * recentred the camera.
     */
    private boolean pendingCenter;
    /**
     * True when the caller passed the "empty" extra; the marker then stays hidden until the first
     * tap, so saving is refused until a point is chosen.
     */
    private boolean showWorldView;

    /**
     * Rounds both fields in place before use, so the toast and the returned extras show the same
     * values; the extras are stored as doubles under "latitude" and "longitude".
     */
    private void returnCoordinates() {
        latitude = ContextUtils.roundCoordinate(latitude);
        longitude = ContextUtils.roundCoordinate(longitude);

        // Locale.ROOT keeps the decimal separator a dot whatever the device language.
        String coordinates = String.format(Locale.ROOT, "Lat: %s, Lng: %s", latitude, longitude);
        Toast.makeText(this, coordinates, Toast.LENGTH_SHORT).show();

        Intent result = new Intent();
        result.putExtra("latitude", latitude);
        result.putExtra("longitude", longitude);
        setResult(Activity.RESULT_OK, result);

        finish();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here the marker is placed, the camera is moved and a click listener moves the marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        DeviceUtils.setupMap(this, googleMap);
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        final LatLng initialCoordinate = new LatLng(latitude, longitude);

        UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setMapToolbarEnabled(false);

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(initialCoordinate);
        markerOption.icon(ContextUtils.getMarkerIcon());
        // The marker starts hidden; the save button checks its visibility, so saving only works
        // after it is shown by the non-world start or by a tap.
        markerOption.visible(false);
        marker = googleMap.addMarker(markerOption);

        if (showWorldView) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21.0, -23.0), 2f));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialCoordinate, 12f));
            marker.setVisible(true);
        }

        googleMap.setOnMapClickListener(latLng -> {
            marker.setVisible(true);
            marker.setPosition(latLng);
            latitude = latLng.latitude;
            longitude = latLng.longitude;

            // Only applies while pendingCenter is set and the zoom is 6 or less. A tap at zoom 2
            // animates to zoom 6 on the tapped point and clears the flag. A tap at zoom 10 only
            // moves the marker, leaving the flag set for a later zoomed-out tap.
            if (pendingCenter && googleMap.getCameraPosition().zoom <= 6) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 6f));
                pendingCenter = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coordinates_chooser_dialog);

        Bundle extras = getIntent().getExtras();
        // getBoolean and getDouble fall back to false and 0.0 when a key is absent.
        showWorldView = extras.getBoolean("empty");
        latitude = extras.getDouble("latitude");
        longitude = extras.getDouble("longitude");

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDialogView);
        mapFragment.getMapAsync(this);

        // Save returns only when the map has loaded and the marker is visible. Otherwise the
        // coordinates are kept and a hint is shown.
        findViewById(R.id.saveCoordinates).setOnClickListener(v -> {
            if (marker != null && marker.isVisible()) {
                returnCoordinates();
            } else {
                Toast.makeText(v.getContext(), R.string.no_coordinates, Toast.LENGTH_SHORT).show();
            }
        });

        // The click listener reads this only after the map is ready, which happens after onCreate
        // returns.
        pendingCenter = true;
    }
}
