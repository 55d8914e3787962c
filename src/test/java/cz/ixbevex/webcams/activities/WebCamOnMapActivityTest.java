/*
 * Robolectric tests drive WebCamOnMapActivity against a local ServedFolder that serves camera
 * images and weather answers. Each test inserts cameras with insertWebCam, opens the activity with
 * open, and then checks the bottom sheet, its image states, the weather pages, the favourite
 * button and the intents it starts. Before every test, serve points the weather preference at the
 * server's /weather path. settle and waitFor move the main looper on so that posted work and loads
 * finish before the assertions run. Preferences and the default Locale persist between the steps
 * of a test, so the order of those steps matters.
 */
package cz.ixbevex.webcams.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.TestSupport.ServedFolder;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.favorites.FavoriteToggler;
import cz.ixbevex.webcams.fullscreen.FullScreenActivity;
import cz.ixbevex.webcams.fullscreen.YTFullScreenActivity;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.ixbevex.webcams.views.MapDetailBottomSheetView;
import cz.elromex.webcamviewer.app.R;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static cz.ixbevex.webcams.TestSupport.start;
import static cz.ixbevex.webcams.TestSupport.insertWebCam;
import static cz.ixbevex.webcams.TestSupport.jpeg;
import static cz.ixbevex.webcams.TestSupport.map;
import static cz.ixbevex.webcams.TestSupport.nextDialog;
import static cz.ixbevex.webcams.TestSupport.press;
import static cz.ixbevex.webcams.TestSupport.tapMapAt;
import static cz.ixbevex.webcams.TestSupport.text;
import static cz.ixbevex.webcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCamOnMapActivityTest {
    @Rule
    public ServedFolder server = new ServedFolder();
    /**
     * The application's default preferences, the same store the activity reads, so values written
     * here take effect when the activity starts.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void serve() throws Exception {
        // Runs before each test so that weather requests go to the served folder; commit writes
        // synchronously, so the value is in place before the activity opens.
        preferences.edit().putString("pref_weather_url", server.url("/weather")).commit();
    }

    /**
     * Passes the camera as the "webCam" extra; a null camera gives an intent whose extra is null,
     * which opens the map with no camera preselected.
     */
    private static WebCamOnMapActivity open(WebCam webCam) {
        return start(WebCamOnMapActivity.class, new Intent().putExtra("webCam", webCam));
    }

    /**
     * Advances the main looper's clock by one second and runs everything that becomes due, so
     * delayed posts such as sheet hiding happen before the next assertion.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String weatherPage(Activity activity, int index) {
        ViewFlipper flipper = activity.findViewById(R.id.weatherLayoutViewFlipper);
        // The supplier yields null while the flipper has no child at index or its first page still
        // shows please_wait; once loading has replaced that text, it returns the text of the page
        // at index.
        return waitFor(() -> flipper.getChildCount() > index && !((TextView) flipper.getChildAt(0)).getText().toString()
                .equals(activity.getString(R.string.please_wait)) ? ((TextView) flipper.getChildAt(index)).getText().toString() : null);
    }

    @Test
    public void markerTapShowsTheWebCamInTheSheetAndMapTapOrBackHidesIt() {
        // The first camera is at 10,20; the second, at 0,0, adds another marker, so the tap has to
        // pick the right one.
        WebCam webCam = insertWebCam(RuntimeEnvironment.getApplication(), "Lake", false, server.url("/cam.jpg"), 10, 20);
        insertWebCam(RuntimeEnvironment.getApplication(), "Nowhere", false, server.url("/cam.jpg"), 0, 0);
        WebCamOnMapActivity activity = open(null);
        MapDetailBottomSheetView sheet = activity.findViewById(R.id.mapDetailBottomSheet);
        assertFalse(sheet.isSheetOpen());

        // A tap exactly on the marker's position opens the sheet with that camera's title.
        tapMapAt(activity, new LatLng(10, 20));
        assertTrue(sheet.isSheetOpen());
        assertEquals("Lake", ((TextView) activity.findViewById(R.id.webCamTitleTextView)).getText().toString());
        // A tap at -30,-40, away from both markers, closes the sheet again.
        tapMapAt(activity, new LatLng(-30, -40));
        assertFalse(sheet.isSheetOpen());

        tapMapAt(activity, new LatLng(webCam.getLatitude(), webCam.getLongitude()));
        // While the sheet is open, the first back press only hides it and the activity keeps
        // running; the second back press, with the sheet closed, finishes the activity.
        activity.onBackPressed();
        settle();
        assertFalse(sheet.isSheetOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsOnTheGivenWebCamAndTheToolbarArrowFinishes() {
        // The image path is not served, so the load fails and the error icon appears; the second
        // argument true is the flag that shows the play overlay, unlike the false cameras
        // elsewhere.
        WebCam webCam = insertWebCam(RuntimeEnvironment.getApplication(), "Hill", true, server.url("/missing.jpg"), 48.5, 13.25);
        WebCamOnMapActivity activity = open(webCam);
        settle();
        // Opening with a camera centres the map camera on its coordinates and opens the sheet at
        // once.
        assertEquals(new LatLng(48.5, 13.25), map(activity).getCameraPosition().target);
        assertTrue(((MapDetailBottomSheetView) activity.findViewById(R.id.mapDetailBottomSheet)).isSheetOpen());
        assertEquals("tags", ((TextView) activity.findViewById(R.id.webCamSubTitleTextView)).getText().toString());
        waitFor(() -> activity.findViewById(R.id.webCamFixedRatioErrorImageView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playOverlay).getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation arrow is an ImageButton child of the toolbar, so clicking every such
        // child reaches it; that click must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSheetLoadsTheImageWithTheCredentialsOfItsUrl() {
        String url = server.url("/auth/user/pw/cam.jpg").replace("://", "://user:pw@");
        WebCamOnMapActivity activity = open(insertWebCam(RuntimeEnvironment.getApplication(), "Cam", false, url, 1, 2));
        waitFor(() -> activity.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.webCamFixedRatioErrorImageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playOverlay).getVisibility());
    }

    @Test
    public void weatherShowsTheServersFiguresInTheLocalesUnitsWhileTheSheetIsOpen() throws Exception {
        // Fetches the same answer the activity will get for latitude 47 and longitude 8, written
        // with six decimals, to learn the expected temperature.
        JsonObject answer = new JsonParser().parse(new InputStreamReader(new URL(server.url("/weather?lat=47.000000&lon=8.000000"))
                .openStream())).getAsJsonObject();
        float temperature = answer.getAsJsonObject("main").get("temp").getAsFloat();
        // The default locale picks the units: under US the figure is shown as read with °F, under
        // UK it is converted to °C. It must be set before anything is formatted.
        Locale.setDefault(Locale.US);
        WebCamOnMapActivity activity = open(insertWebCam(RuntimeEnvironment.getApplication(), "Alps", false, server.url("/cam.jpg"), 47, 8));
        // Clicking the placeholder switches to child 1, the weather view, which holds nine pages
        // and flips through them.
        activity.findViewById(R.id.weatherInformationPlaceholderContainer).performClick();
        settle();
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.weatherInformationViewSwitcher)).getDisplayedChild());
        assertEquals(activity.getString(R.string.weather_temperature, String.format("%.1f °F", temperature)), weatherPage(activity, 0));
        assertEquals(9, ((ViewFlipper) activity.findViewById(R.id.weatherLayoutViewFlipper)).getChildCount());
        assertTrue(((ViewFlipper) activity.findViewById(R.id.weatherLayoutViewFlipper)).isFlipping());

        ((MapDetailBottomSheetView) activity.findViewById(R.id.mapDetailBottomSheet)).hide();
        settle();
        // Hiding the sheet stops the flipping and switches back to the placeholder.
        assertFalse(((ViewFlipper) activity.findViewById(R.id.weatherLayoutViewFlipper)).isFlipping());
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.weatherInformationViewSwitcher)).getDisplayedChild());

        Locale.setDefault(Locale.UK);
        Dialogs.showWeather(activity, 47, 8);
        MaterialDialog dialog = nextDialog(null);
        // Converts the served Fahrenheit figure to Celsius with one decimal, e.g. 68.0 gives 20.0
        // °C; the dialog text must start with that temperature line.
        String metric = String.format("%.1f °C", (temperature - 32) * 5F / 9F);
        waitFor(() -> text(dialog).startsWith(activity.getString(R.string.weather_temperature, metric)));
    }

    @Test
    public void anUnreachableWeatherServiceShowsTheError() {
        // Points the weather service at port 1 on the loopback address so the request fails.
        preferences.edit().putString("pref_weather_url", "http://127.0.0.1:1/weather").commit();
        WebCamOnMapActivity activity = open(insertWebCam(RuntimeEnvironment.getApplication(), "Alps", false, server.url("/cam.jpg"), 47, 8));
        // weather_error formatted with an empty argument gives only its fixed leading text, so
        // startsWith accepts any error detail that follows it.
        assertTrue(weatherPage(activity, 0).startsWith(activity.getString(R.string.weather_error, "")));
    }

    @Test
    public void favouriteFabTogglesTheDefaultCategoryAndItsDialogStoresTheTickedOnes() {
        FavoriteDatabase database = new FavoriteDatabase(RuntimeEnvironment.getApplication());
        // A plain tap on the fab stores the camera under 700, the first of the two categories.
        database.insertCategory(700, "Favorites");
        database.insertCategory(701, "Favorites 2");
        WebCam webCam = insertWebCam(RuntimeEnvironment.getApplication(), "Cam", false, server.url("/cam.jpg"), 1, 2);
        WebCamOnMapActivity activity = open(webCam);
        FloatingActionButton fab = activity.findViewById(R.id.mapDetailBottomSheetFab);
        int accent = ContextCompat.getColor(activity, R.color.accent);
        int plain = ContextCompat.getColor(activity, R.color.favoriteIconColor);
        // The fab's tint shows the state: favoriteIconColor when the camera is not a favourite,
        // accent when it is.
        assertEquals(plain, fab.getBackgroundTintList().getDefaultColor());

        fab.performClick();
        assertEquals(accent, fab.getBackgroundTintList().getDefaultColor());
        assertEquals(700, database.getFavorites(webCam.getId()).get(0).getFavoriteId());
        // A second tap removes the camera from every category.
        fab.performClick();
        assertEquals(plain, fab.getBackgroundTintList().getDefaultColor());
        assertFalse(database.isFavorite(webCam.getId()));

        // A long click opens the category dialog; ticking only index 1 and confirming leaves
        // exactly one entry, category 701, and the fab turns accent again.
        fab.performLongClick();
        MaterialDialog dialog = nextDialog(null);
        dialog.setSelectedIndices(new Integer[]{1});
        press(dialog, DialogAction.POSITIVE);
        assertEquals(701, database.getFavorites(webCam.getId()).get(0).getFavoriteId());
        assertEquals(1, database.getFavorites(webCam.getId()).size());
        assertEquals(accent, fab.getBackgroundTintList().getDefaultColor());
        database.close();
    }

    @Test
    public void aTapOnTheImageOpensTheWebCamInItsViewer() {
        WebCam still = insertWebCam(RuntimeEnvironment.getApplication(), "Still", false, server.url("/cam.jpg"), 1, 2);
        WebCamOnMapActivity activity = open(still);
        // For a still camera (first flag false), a tap on the image starts FullScreenActivity.
        activity.findViewById(R.id.webCamFixedRatioImageView).performClick();
        assertEquals(FullScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Calls openWebCam directly for stream cameras: a plain stream URL is started for a result
        // with request code 222, and a youtu.be URL starts YTFullScreenActivity with the URL in
        // the "url" extra.
        FavoriteToggler toggler = new FavoriteToggler(null);
        toggler.openWebCam(activity, new WebCam(true, "S", "", "http://host/live", "", 0, 0, null));
        assertEquals(222, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        toggler.openWebCam(activity, new WebCam(true, "Y", "", "https://youtu.be/abc", "", 0, 0, null));
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTFullScreenActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://youtu.be/abc", youtube.getStringExtra("url"));
    }
}
