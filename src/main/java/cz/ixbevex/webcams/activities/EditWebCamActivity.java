/*
 * Edits an existing WebCam passed in the launching intent under "webCam" and returns it to the
 * caller through the activity result. onCreate copies the camera's type, name, tags, URLs and
 * coordinates into the inherited form fields. fillFieldsFromUrls then moves any embedded username
 * and password out of the URLs into the credential fields, and expandOptionalSections opens the
 * sections that now hold text. The map base class takes its starting view from getInitialLatLng
 * and getInitialZoom. The big button writes the form back into the same WebCam object, while the
 * small button returns it unchanged with a different resultAction.
 */
package cz.ixbevex.webcams.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import cz.ixbevex.webcams.glide.WebCamUrlModel;
import cz.ixbevex.webcams.utils.StringUtils;
import cz.ixbevex.webcams.model.WebCam;
import cz.elromex.webcamviewer.app.R;

import java.util.regex.Matcher;

public class EditWebCamActivity extends BaseWebCamActivity {
    /**
     * Camera being edited, read from the intent extras in onCreate; this same instance is changed
     * and put into the result.
     */
    private WebCam webCam;

    private void setCredentialFields(String username, String password) {
        usernameField.setText(username);
        passwordField.setText(password);
    }

    private String stripCredentials(String urlWithCredentials, String username, String password) {
        return urlWithCredentials.replace(username.concat(":").concat(password).concat("@"), "");
    }

    /**
     * Runs after onCreate has put the raw URLs into urlField and thumbUrlField, so a field is
     * overwritten only when its URL holds credentials. When both URLs carry them, the thumbnail's
     * pair is written last and is the one left in the credential fields.
     */
    private void fillFieldsFromUrls() {
        String imageUrl = webCam.getUrl();
        String thumbnailUrl = webCam.getThumbUrl();

        // When both URLs are empty, the fields stay as onCreate set them.
        if (StringUtils.isEmpty(imageUrl) && StringUtils.isEmpty(thumbnailUrl)) {
            return;
        }

        Matcher matchCredentials = WebCamUrlModel.CREDENTIALS_PATTERN.matcher(imageUrl);
        if (matchCredentials.find()) {
            // Matcher.group(String) by name is only available from Android O (API 26), so earlier
            // releases read the same parts by group numbers 2 and 3.
            String username = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? matchCredentials.group("username") : matchCredentials.group(2);
            String password = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? matchCredentials.group("password") : matchCredentials.group(3);

            setCredentialFields(username, password);
            urlField.setText(stripCredentials(imageUrl, username, password));
        }

        matchCredentials = WebCamUrlModel.CREDENTIALS_PATTERN.matcher(thumbnailUrl);
        if (matchCredentials.find()) {
            String username = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? matchCredentials.group("username") : matchCredentials.group(2);
            String password = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? matchCredentials.group("password") : matchCredentials.group(3);

            setCredentialFields(username, password);
            thumbUrlField.setText(stripCredentials(thumbnailUrl, username, password));
        }
    }

    /**
     * Reads the field text, so it must run after the fields are filled. A non-empty username or
     * password opens the authorization section, and non-empty tags open the optional description
     * section.
     */
    private void expandOptionalSections() {
        if (!StringUtils.isEmpty(usernameField.getText().toString()) ||
                !StringUtils.isEmpty(passwordField.getText().toString())) {
            expandSection(findViewById(R.id.authorizationContainer),
                    R.id.authorizationTextInputLayoutsContainer, R.id.expandAuthorizationIndicator);
        }

        if (!StringUtils.isEmpty(tagsField.getText().toString())) {
            expandSection(findViewById(R.id.optionalContainer),
                    R.id.webcamDescriptionTextInputLayout, R.id.expandDescriptionIndicator);
        }
    }

    /**
     * Both values must be non-zero, so a camera at latitude 0 and longitude 14.4 counts as having
     * no coordinates, and the map falls back to the base class's start position and zoom.
     */
    private boolean hasCoordinates() {
        return latitude != 0 && longitude != 0;
    }

    @Override
    protected LatLng getInitialLatLng() {
        return hasCoordinates() ? new LatLng(webCam.getLatitude(), webCam.getLongitude()) : super.getInitialLatLng();
    }

    @Override
    protected float getInitialZoom() {
        return hasCoordinates() ? 10 : super.getInitialZoom();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Without coordinates the marker is left as the base class set it up.
        if (hasCoordinates()) {
            marker.setVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The result always carries the WebCam and a resultAction. The small button gives 1 with
        // the object as it was received, and the big button gives 0 after copying the form into
        // it.
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.smallFab:
                intent.putExtra("webCam", webCam);
                intent.putExtra("resultAction", 1);
                break;
            case R.id.bigFab:
                // The camera is saved as a stream whenever the still-image radio is not checked.
                webCam.setIsStream(!stillImageRadio.isChecked());
                webCam.setName(nameField.getText().toString().trim());
                webCam.setTags(tagsField.getText().toString().trim());
                // Credentials were stripped out of the URL fields on load, and each URL passes
                // through the base class's addCredentials before it is stored.
                webCam.setUrl(addCredentials(urlField.getText().toString().trim()));
                webCam.setThumbUrl(addCredentials(thumbUrlField.getText().toString().trim()));
                webCam.setLatitude(latitude);
                webCam.setLongitude(longitude);

                intent.putExtra("webCam", webCam);
                intent.putExtra("resultAction", 0);
                break;
            default:
                // Any other view ends here without setting a result or finishing.
                return;
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void configureToolbar(Toolbar toolbar) {
        super.configureToolbar(toolbar);
        toolbar.setTitle(R.string.action_edit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.smallFab).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            return;
        }

        webCam = (WebCam)extras.getSerializable("webCam");

        if (webCam == null) {
            return;
        }

        if (webCam.isStream()) {
            ((RadioButton)findViewById(R.id.radioLiveStream)).setChecked(true);
            setLiveStream(true);
        } else {
            stillImageRadio.setChecked(true);
            setLiveStream(false);
        }

        nameField.setText(webCam.getName());
        tagsField.setText(webCam.getTags());
        urlField.setText(webCam.getUrl());
        thumbUrlField.setText(webCam.getThumbUrl());

        // These inherited fields are read by hasCoordinates, the map callbacks and the save path
        // in onClick.
        latitude = webCam.getLatitude();
        longitude = webCam.getLongitude();

        fillFieldsFromUrls();

        expandOptionalSections();
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_edit_web_cam;
    }
}
