/*
 * Screen for creating a webcam entry by hand: the user enters a name, a URL, an optional
 * description and thumbnail URL, picks a location on an embedded map, and ticks favorites to
 * attach. The location is picked in a separate screen started for result under request code 7777,
 * and its answer updates the latitude and longitude fields and, once the map is ready, the marker.
 * The URL fields can be filled from an analyzer dialog, and analyzerTarget records which field
 * receives the next result. Saving checks the name and URL, stores the webcam with the selected
 * favorites through the repository and returns the new id to the caller.
 */
package cz.elromex.webcamviewer.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.a.d;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.elromex.webcamviewer.app.adapter.FavoriteAdapter;
import cz.elromex.webcamviewer.app.dialogs.AnalyzerDialog;
import cz.elromex.webcamviewer.app.dialogs.CoordinatesChooserDialog;
import cz.elromex.webcamviewer.app.help.HelpActivity;
import cz.elromex.webcamviewer.app.helper.AppUtils;
import cz.elromex.webcamviewer.app.helper.ExpandableHeightListView;
import cz.elromex.webcamviewer.app.helper.WebCamRepository;
import cz.elromex.webcamviewer.app.listener.AnalyzerResultListener;
import cz.elromex.webcamviewer.app.listener.FavoriteEditListener;
import cz.elromex.webcamviewer.app.model.Favorite;
import cz.elromex.webcamviewer.app.model.WebCam;
import cz.elromex.webcamviewer.app.util.ConfirmDialogs;
import cz.elromex.webcamviewer.app.util.SnackbarMessages;

import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own listener for toolbar menu items, view clicks, map readiness, favorite
 * edits and analyzer results, so all these callbacks share the fields below.
 */
public class NewWebCamActivity extends d implements
        Toolbar.OnMenuItemClickListener, View.OnClickListener, OnMapReadyCallback, FavoriteEditListener, AnalyzerResultListener {

    /**
     * Opened in the browser from the newDesktop toolbar menu item.
     */
    private static final String suggestionUrl = "http://www.viewer-suggest.example/" + "api/suggestion.html";

    private WebCamRepository webCamRepository;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Created in onMapReady, so it is null until the map arrives; onActivityResult only touches it
     * when map is non-null, and map is assigned just before the marker.
     */
    private Marker marker;
    /**
     * Both coordinates start at 0, which openCoordinatesChooser treats as no location chosen; they
     * are saved with the webcam even if never set.
     */
    private double latitude;
    private double longitude;

    private TextInputEditText nameInput;
    private TextInputEditText urlInput;
    private TextInputEditText descriptionInput;
    private TextInputEditText thumbUrlInput;
    private RadioButton stillImageRadio;

    /**
     * Holds the favorites loaded from the repository; their selected flags decide which favorites
     * the new webcam is linked to.
     */
    private FavoriteAdapter favoriteAdapter;
    // Input field that receives the next analyzer result
    private AnalyzerTarget analyzerTarget = AnalyzerTarget.UNKNOWN;

    private enum AnalyzerTarget {
        UNKNOWN,
        URL,
        THUMB_URL
    }

    /**
     * A non-null bundle becomes the dialog's arguments unchanged and takes priority over url;
     * otherwise url is wrapped under the key "url" only when non-empty, so an empty field opens
     * the dialog with no arguments.
     */
    private void showAnalyzerDialog(Bundle bundle, String url) {
        AnalyzerDialog dialog = AnalyzerDialog.newInstance(this);
        if (bundle != null) {
            dialog.setArguments(bundle);
        } else {
            if (!TextUtils.isEmpty(url)) {
                Bundle b = new Bundle();
                b.putString("url", url);
                dialog.setArguments(b);
            }
        }
        dialog.show(getFragmentManager(), "AnalyzerDialog");
    }

    private void openCoordinatesChooser(Double latitude, Double longitude) {
        // Marks the position as empty when either coordinate is 0 or the two cancel out: 0 and
        // 14.4 or 10 and -10 give true, while 49.1 and 14.4 give false. The raw values are sent as
        // well.
        boolean isEmpty = latitude == 0 || longitude == 0 || (latitude+longitude) == 0;
        Intent intent = new Intent(NewWebCamActivity.this, CoordinatesChooserDialog.class);
        intent.putExtra("empty", isEmpty);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // 7777 must match the check in onActivityResult, the only place the chosen position is
        // read back.
        startActivityForResult(intent, 7777);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.a(R.menu.add_new_menu);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setTitle(R.string.create_manually);
        toolbar.setOnMenuItemClickListener(this);
        // Navigation closes the screen directly with finish, so it skips the leave confirmation
        // that onBackPressed shows.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps adapter order and returns an empty list when nothing is ticked, so a webcam can be
     * saved with no favorites.
     */
    private ArrayList<Favorite> getSelectedFavorites() {
        ArrayList<Favorite> selectedFavorites = new ArrayList<>();
        for (Favorite f : favoriteAdapter.getFavorites()) {
            if (f.isSelected())
                selectedFavorites.add(f);
        }
        return selectedFavorites;
    }

    @Override
    public void replaceFavorite(int position, Favorite favorite) {
        favoriteAdapter.set(position, favorite);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so onActivityResult can tell whether the map exists yet; results that arrive
        // earlier only update the coordinate fields.
        map = googleMap;
        // Start point shown at zoom 0; the marker is placed here too until a position is chosen.
        LatLng london = new LatLng(49.1, 14.4);
        map.a(CameraUpdateFactory.newLatLngZoom(london, 0));
        UiSettings mapSettings = map.getUiSettings();
        mapSettings.b(false);
        mapSettings.a(false);
        mapSettings.c(false);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Passes the current fields, so the chooser opens on the last chosen position, or
                // as empty while both are still 0.
                openCoordinatesChooser(latitude, longitude);
                // Returning false keeps the map's default marker-click behaviour in addition to
                // opening the chooser.
                return false;
            }
        });

        map.a(new GoogleMap.c_2() {
            @Override
            public void a(LatLng latLng) {
                openCoordinatesChooser(latitude, longitude);
            }
        });

        marker = map.addMarker(new MarkerOptions()
                        .position(london)
                        .a(AppUtils.getMarkerIcon(0))
                        .a(false)
        );
    }

    @Override
    public void addFavorite(Favorite favorite) {
        // Inserting at the current count appends, so a new favorite lands at the end of the list.
        favoriteAdapter.insert(favoriteAdapter.getCount(), favorite);
    }

    @Override
    public void onUrlAnalyzed(String url) {
        // Fills whichever field last opened the dialog; with UNKNOWN nothing is written.
        switch (analyzerTarget) {
            case URL:
                urlInput.setText(url);
                break;
            case THUMB_URL:
                thumbUrlInput.setText(url);
                break;
        }
        // After the reset, a second result that arrives without reopening the dialog is ignored.
        analyzerTarget = AnalyzerTarget.UNKNOWN;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.newDesktop:
                AppUtils.openInBrowser(this, suggestionUrl);
                break;
            case R.id.menuHelp:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    @Override
    public void removeFavorite(int position) {
        favoriteAdapter.remove(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results leave the stored position unchanged.
        if (requestCode == 7777 && resultCode == RESULT_OK) {
            latitude = data.getExtras().getDouble("latitude");
            longitude = data.getExtras().getDouble("longitude");

            // Zooms to level 10 on the chosen point; if the map is not ready yet this is skipped
            // and the start point stays on screen.
            if (map != null) {
                LatLng latLng = new LatLng(latitude, longitude);
                map.a(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                marker.setPosition(latLng);
                marker.a(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen by itself; leaving goes through the
        // confirm dialog.
        ConfirmDialogs.showConfirmDialog(this, "LeaveConfirmDialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.big_floating_action_button:
                String name = nameInput.getText().toString().trim();
                String url = urlInput.getText().toString().trim();
                // Name is checked before URL, so with both empty only the name message appears;
                // both are trimmed, so input made only of spaces counts as empty.
                if (name.isEmpty()) {
                    SnackbarMessages.showEmptyNameMessage(findViewById(R.id.coordinator_layout));
                } else if (url.isEmpty()) {
                    SnackbarMessages.showEmptyUrlMessage(findViewById(R.id.coordinator_layout));
                } else {
                    // The first argument is the inverse of the still-image choice, so it is true
                    // when the other radio option is selected.
                    WebCam webCam = new WebCam(!stillImageRadio.isChecked(),
                            name,
                            descriptionInput.getText().toString().trim(),
                            url, thumbUrlInput.getText().toString().trim(),
                            latitude, longitude,
                            new Date());
                    ArrayList<Favorite> selectedFavorites = getSelectedFavorites();
                    long webCamId = webCamRepository.saveWebCam(webCam, selectedFavorites);
                    webCamRepository.reload();

                    // The new webcam's id goes back to the caller under "id" together with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("id", webCamId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.openUrlAnalyzerButton:
                // The current field text is offered to the dialog, and the target set next makes
                // onUrlAnalyzed write the result into the URL field.
                showAnalyzerDialog(null, urlInput.getText().toString());
                analyzerTarget = AnalyzerTarget.URL;
                break;
            case R.id.openThumbUrlAnalyzerButton:
                // Same flow as above, but the result goes to the thumbnail URL field.
                showAnalyzerDialog(null, thumbUrlInput.getText().toString());
                analyzerTarget = AnalyzerTarget.THUMB_URL;
                break;
            case R.id.addNewFavorite:
                ConfirmDialogs.showFavoriteDialog(this, this, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_web_cam);

        setupToolbar();

        int padding = getResources().getDimensionPixelSize(R.dimen.not_so_huge_padding);
        findViewById(R.id.webCaPartsContainer).setPadding(padding, padding, padding, 0);

        stillImageRadio = (RadioButton) findViewById(R.id.radioStillImage);
        // Checked before the listener is attached, so the listener does not run for this initial
        // state and the layout's own visibility applies.
        stillImageRadio.setChecked(true);
        stillImageRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Still image hides the thumbnail URL field and shows the URL analyzer button; the
                // other mode reverses both.
                findViewById(R.id.webcamThumbUrlContainer).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                findViewById(R.id.openUrlAnalyzerButton).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        nameInput = (TextInputEditText) findViewById(R.id.webcam_name);
        urlInput = (TextInputEditText) findViewById(R.id.webcam_url);
        thumbUrlInput = (TextInputEditText) findViewById(R.id.webcam_thumb_url);
        descriptionInput = (TextInputEditText) findViewById(R.id.webcam_description);

        final ImageView expandDescriptionIcon = (ImageView) findViewById(R.id.expandDescription);
        final View optionalContainer = findViewById(R.id.optionalContainer);
        final View descriptionLayout = findViewById(R.id.webcamDescriptionTextInputLayout);

        optionalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the description field, and the icon is chosen from the new visibility so
                // the two stay in step.
                descriptionLayout.setVisibility(descriptionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (descriptionLayout.getVisibility() == View.VISIBLE) {
                    expandDescriptionIcon.setImageResource(R.drawable.ic_action_navigation_expand_less);
                } else {
                    expandDescriptionIcon.setImageResource(R.drawable.ic_action_navigation_expand_more);
                }
            }
        });

        View openUrlAnalyzerButton = findViewById(R.id.openUrlAnalyzerButton);
        openUrlAnalyzerButton.setVisibility(View.VISIBLE);
        openUrlAnalyzerButton.setOnClickListener(this);

        View openThumbUrlAnalyzerButton = findViewById(R.id.openThumbUrlAnalyzerButton);
        openThumbUrlAnalyzerButton.setVisibility(View.VISIBLE);
        openThumbUrlAnalyzerButton.setOnClickListener(this);

        findViewById(R.id.favoriteContainer).setVisibility(View.VISIBLE);
        ExpandableHeightListView favoriteListView = (ExpandableHeightListView) findViewById(R.id.favoriteListView);
        // The list shows the no_favorites view whenever the adapter is empty.
        favoriteListView.setEmptyView(findViewById(R.id.no_favorites));

        findViewById(R.id.big_floating_action_button).setOnClickListener(this);
        findViewById(R.id.addNewFavorite).setOnClickListener(this);

        webCamRepository = new WebCamRepository(this);
        // Each row's menu icon is the popup anchor, and its tag carries the row position that is
        // read back when an item is picked.
        favoriteAdapter = new FavoriteAdapter(this, webCamRepository.loadFavorites(this), new View.OnClickListener() {
            @Override
            public void onClick(final View menuAnchor) {
                final ImageView menuIcon = (ImageView) menuAnchor;
                final PopupMenu menu = new PopupMenu(menuAnchor.getContext(), menuAnchor);
                menu.getMenuInflater().inflate(R.menu.edit_delete_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The tag holds the favorite's position in the adapter
                        int position = (Integer) menuIcon.getTag();
                        Favorite favorite = (Favorite) favoriteAdapter.getItem(position);
                        // Position, id and selected flag go to either dialog, with this activity
                        // passed as the FavoriteEditListener.
                        Bundle b = new Bundle();
                        b.putInt("position", position);
                        b.putInt("favoriteId", favorite.getId());
                        b.putBoolean("favoriteIsSelected", favorite.isSelected());
                        switch (item.getItemId()) {
                            case R.id.menu_edit:
                                ConfirmDialogs.showFavoriteDialog(NewWebCamActivity.this, NewWebCamActivity.this, b);
                                break;
                            case R.id.menu_delete:
                                ConfirmDialogs.showDeleteFavoriteDialog(NewWebCamActivity.this, NewWebCamActivity.this, b);
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });
        favoriteListView.setAdapter(favoriteAdapter);
        webCamRepository.reload();

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.a(savedInstanceState);
        // getMapAsync calls onMapReady later, so map and marker stay null until then.
        mapView.getMapAsync(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the screen is launched with shared text, the whole extras bundle becomes the
            // dialog arguments and the result goes to the URL field.
            if (extras.getString(Intent.EXTRA_TEXT, null) != null) {
                showAnalyzerDialog(extras, null);
                analyzerTarget = AnalyzerTarget.URL;
            }
        }
    }

    /**
     * mapView is assigned in onCreate, so the lifecycle calls below never see it null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.c();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.d();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.b();
    }

    @Override
    public void onResume() {
        mapView.a();
        super.onResume();
    }
}
