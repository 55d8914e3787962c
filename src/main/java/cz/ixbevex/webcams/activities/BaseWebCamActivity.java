package cz.ixbevex.webcams.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.dialogs.CoordinatesChooserDialog;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.ixbevex.webcams.utils.Snackbars;
import cz.elromex.webcamviewer.app.R;

/**
 * The webcam form shared by the new and edit screens: its fields, the expandable sections, and a
 * small map whose tap opens the coordinates chooser. The big FAB saves only with a name and a URL.
 */
public abstract class BaseWebCamActivity extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnMapReadyCallback {
    private static final int COORDINATES_REQUEST = 7777;

    EditText nameField;
    EditText urlField;
    EditText thumbUrlField;
    EditText tagsField;
    EditText usernameField;
    EditText passwordField;
    RadioButton stillImageRadio;
    double latitude;
    double longitude;
    Marker marker;
    FavoriteDatabase database;
    private GoogleMap map;

    abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        configureToolbar(findViewById(R.id.toolbar));
        database = DatabaseProvider.getDatabase(this);

        nameField = findViewById(R.id.webcam_name);
        urlField = findViewById(R.id.webcam_url);
        thumbUrlField = findViewById(R.id.webcam_thumb_url);
        tagsField = findViewById(R.id.webcam_description);
        usernameField = findViewById(R.id.webcam_username);
        passwordField = findViewById(R.id.webcam_password);
        stillImageRadio = findViewById(R.id.radioStillImage);
        stillImageRadio.setOnCheckedChangeListener(this);

        findViewById(R.id.authorizationContainer).setOnClickListener(view -> expandSection(view,
                R.id.authorizationTextInputLayoutsContainer, R.id.expandAuthorizationIndicator));
        findViewById(R.id.optionalContainer).setOnClickListener(view -> expandSection(view,
                R.id.webcamDescriptionTextInputLayout, R.id.expandDescriptionIndicator));
        findViewById(R.id.bigFab).setOnClickListener(this::saveIfComplete);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.webCamMap)).getMapAsync(this);
    }

    private void saveIfComplete(View view) {
        if (nameField.getText().toString().trim().isEmpty()) {
            Snackbars.showMessage(findViewById(R.id.coordinator_layout), R.string.empty_name);
        } else if (urlField.getText().toString().trim().isEmpty()) {
            Snackbars.showMessage(findViewById(R.id.coordinator_layout), R.string.empty_url);
        } else {
            onClick(view);
        }
    }

    protected void configureToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Shows or hides the section's content and turns its indicator.
     */
    void expandSection(View container, int contentId, int indicatorId) {
        View content = container.findViewById(contentId);
        boolean expand = content.getVisibility() != View.VISIBLE;
        content.setVisibility(expand ? View.VISIBLE : View.GONE);
        ((ImageView) container.findViewById(indicatorId)).setImageResource(expand
                ? R.drawable.ic_action_navigation_expand_less : R.drawable.ic_action_navigation_expand_more);
    }

    /**
     * Only a stream has a preview image.
     */
    void setLiveStream(boolean isStream) {
        findViewById(R.id.webcamThumbUrlContainer).setVisibility(isStream ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the username and password into the URL (scheme://user:password@host).
     */
    String addCredentials(String url) {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        int host = url.indexOf("://");
        if (url.isEmpty() || (username.isEmpty() && password.isEmpty()) || host < 0) {
            return url;
        }
        return url.substring(0, host + 3) + username + ":" + password + "@" + url.substring(host + 3);
    }

    protected LatLng getInitialLatLng() {
        return new LatLng(49.1, 14.4);
    }

    protected float getInitialZoom() {
        return 0;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(getInitialLatLng(), getInitialZoom()));
        UiSettings settings = map.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setAllGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        marker = map.addMarker(new MarkerOptions().position(getInitialLatLng()).icon(ContextUtils.getMarkerIcon())
                .visible(false));
        map.setOnMapClickListener(latLng -> openCoordinatesChooser());
        map.setOnMarkerClickListener(clicked -> {
            openCoordinatesChooser();
            return true;
        });
    }

    private void openCoordinatesChooser() {
        // Any zero coordinate, or a pair that sums to zero, is sent as "empty".
        Intent intent = new Intent(this, CoordinatesChooserDialog.class);
        intent.putExtra("empty", latitude == 0 || longitude == 0 || (latitude + longitude) == 0);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivityForResult(intent, COORDINATES_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != COORDINATES_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        latitude = data.getDoubleExtra("latitude", 0);
        longitude = data.getDoubleExtra("longitude", 0);
        if (map != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
            marker.setPosition(latLng);
            marker.setVisible(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        setLiveStream(!isChecked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
