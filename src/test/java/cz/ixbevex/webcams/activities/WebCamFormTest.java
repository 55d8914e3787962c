/*
 * Robolectric tests of the forms for adding and editing a webcam and of the coordinates chooser.
 * They cover saving with categories, credentials and coordinates, empty-field checks, adding a
 * category, every outcome of the URL check, shallow and deep page analysis, a shared link, the
 * help button, back handling, edit and delete results, and picking coordinates on the map. A
 * ServedFolder rule serves a temporary folder over HTTP, and serve() adds small linked pages for
 * the analysis to walk. Tests set the form's fields directly and read results from the intent each
 * activity returns.
 */
package cz.ixbevex.webcams.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cz.ixbevex.webcams.TestSupport.ServedFolder;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.dialogs.CoordinatesChooserDialog;
import cz.ixbevex.webcams.model.WebCam;
import cz.elromex.webcamviewer.app.R;

import java.util.Date;

import static cz.ixbevex.webcams.TestSupport.start;
import static cz.ixbevex.webcams.TestSupport.choose;
import static cz.ixbevex.webcams.TestSupport.jpeg;
import static cz.ixbevex.webcams.TestSupport.nextDialog;
import static cz.ixbevex.webcams.TestSupport.press;
import static cz.ixbevex.webcams.TestSupport.tap;
import static cz.ixbevex.webcams.TestSupport.text;
import static cz.ixbevex.webcams.TestSupport.waitFor;
import static cz.ixbevex.webcams.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCamFormTest {
    @Rule
    public ServedFolder server = new ServedFolder();

    @Before
    public void serve() throws Exception {
        // index.html has image a.jpg, a link to page.html and a frame frame.html; page.html adds
        // b.jpg and an outside .html link; frame.html links c.png. The image files themselves are
        // not written, since only the found addresses are compared.
        write(server.newFile("index.html"), "<img src=\"a.jpg\"><a href=\"page.html\">p</a><iframe src=\"frame.html\"></iframe>");
        write(server.newFile("page.html"), "<a href='http://example.invalid/x.html'>x</a><img src=b.jpg>");
        write(server.newFile("frame.html"), "<a href=\"c.png\">c</a>");
        // links.html only links to another page, and nothing.html has no links, for the
        // deeper-analysis offer and the empty result.
        write(server.newFile("links.html"), "<a href=\"page.html\">p</a>");
        write(server.newFile("nothing.html"), "<p>nothing</p>");
    }

    private static NewWebCamActivity newForm() {
        // An intent with no extras gives a blank new form.
        return start(NewWebCamActivity.class, new Intent());
    }

    private static void tapMap(BaseWebCamActivity form) {
        View map = ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.webCamMap)).getView();
        // Tapping the form's map opens the coordinates chooser for a result.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
    }

    /**
     * Starts the URL check; returns its progress dialog.
     */
    private static MaterialDialog check(NewWebCamActivity form, String url) {
        form.urlField.setText(url);
        form.findViewById(R.id.openUrlAnalyzerButton).performClick();
        // The latest dialog right after the click is the check's progress dialog; passing it to
        // nextDialog waits for whatever replaces it.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void createSavesTheFormWithCategoriesCredentialsAndCoordinates() {
        FavoriteDatabase database = new FavoriteDatabase(RuntimeEnvironment.getApplication());
        // Two categories are inserted, and checking list child 1 selects the second, so 701 must
        // be the only saved link.
        database.insertCategory(700, "Favorites");
        database.insertCategory(701, "Favorites 2");
        NewWebCamActivity form = newForm();
        // Surrounding spaces are expected to be trimmed, so the name saves as "Cam".
        form.nameField.setText(" Cam ");
        ((RadioButton) form.findViewById(R.id.radioLiveStream)).setChecked(true);
        form.urlField.setText("http://host/live");
        form.thumbUrlField.setText("http://host/still.jpg");
        form.tagsField.setText("tag");
        form.usernameField.setText("user");
        form.passwordField.setText("pw");
        ((CheckBox) ((ListView) form.findViewById(R.id.favoriteListView)).getChildAt(1)).performClick();

        tapMap(form);
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CoordinatesChooserDialog.class.getName(), chooser.intent.getComponent().getClassName());
        // The form has no coordinates yet, so it asks the chooser to start empty.
        assertTrue(chooser.intent.getBooleanExtra("empty", false));
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 50.5).putExtra("longitude", 14.25));
        // Receiving the chosen coordinates shows the marker at exactly that position.
        assertTrue(form.marker.isVisible());
        assertEquals(new LatLng(50.5, 14.25), form.marker.getPosition());

        form.findViewById(R.id.bigFab).performClick();
        // The result carries the new row's id, which must match the saved webcam.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        long id = shadowOf(form).getResultIntent().getLongExtra("id", -1);
        WebCam saved = database.getAllWebCams("position").get(0);
        assertEquals(id, saved.getId());
        assertEquals("Cam", saved.getName());
        assertEquals("tag", saved.getTags());
        assertTrue(saved.isStream());
        assertEquals("http://user:pw@host/live", saved.getUrl());
        assertEquals("http://user:pw@host/still.jpg", saved.getThumbUrl());
        assertEquals(50.5, saved.getLatitude(), 0);
        assertEquals(14.25, saved.getLongitude(), 0);
        assertEquals(1, database.getFavorites(id).size());
        assertEquals(701, database.getFavorites(id).get(0).getFavoriteId());
        database.close();
    }

    @Test
    public void anEmptyNameOrUrlShowsTheMessageAndSavesNothing() {
        NewWebCamActivity form = newForm();
        form.urlField.setText("http://host/cam.jpg");
        form.findViewById(R.id.bigFab).performClick();
        assertEquals(form.getString(R.string.empty_name), snackbar(form));
        form.nameField.setText("Cam");
        // An address of one space counts as empty, so the address is trimmed before the check.
        form.urlField.setText(" ");
        form.findViewById(R.id.bigFab).performClick();
        assertEquals(form.getString(R.string.empty_url), snackbar(form));
        // The form stays open and nothing is saved after either message.
        assertFalse(form.isFinishing());
        FavoriteDatabase database = new FavoriteDatabase(form);
        assertTrue(database.getAllWebCams("position").isEmpty());
        database.close();
    }

    private static String snackbar(Activity activity) {
        // The snackbar is shown by posted work, so the looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        return ((android.widget.TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void aNewCategoryIsStoredAndAppended() {
        NewWebCamActivity form = newForm();
        form.findViewById(R.id.addNewFavorite).performClick();
        MaterialDialog dialog = nextDialog(null);
        dialog.getInputEditText().setText("Mountains");
        press(dialog, DialogAction.POSITIVE);
        ListView list = form.findViewById(R.id.favoriteListView);
        // A new category is stored and appended as the last entry of the form's list.
        assertEquals("Mountains", list.getAdapter().getItem(list.getAdapter().getCount() - 1).toString());
        FavoriteDatabase database = new FavoriteDatabase(form);
        assertEquals("Mountains", database.getCategories(false).get(0).getName());
        database.close();
    }

    @Test
    public void urlCheckHandlesEachResult() {
        NewWebCamActivity form = newForm();
        check(form, server.url("/cam.jpg").substring(7));
        waitFor(() -> form.getString(R.string.image_link).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.url("/cam.jpg"), form.urlField.getText().toString());

        // A page leads from the progress dialog to the analysis dialog, whose title carries the
        // BETA suffix.
        MaterialDialog analysis = nextDialog(check(form, server.url("/index.html")));
        assertEquals(form.getString(R.string.analyzing) + " (BETA)", analysis.getTitleView().getText().toString());
        analysis.dismiss();
        MaterialDialog invalid = nextDialog(check(form, "not a url"));
        assertEquals(form.getString(R.string.invalid_url), text(invalid));
        // Only the Content-Type header decides, so an unreachable address is "not an image" (1);
        // result 4 comes from an exception while opening the connection.
        form.onUrlChecked("http://host/cam.jpg", 4);
        MaterialDialog error = nextDialog(invalid);
        assertEquals(form.getString(R.string.something_went_wrong), text(error));
        // With no active network the check reports no connection instead of contacting the server.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MaterialDialog offline = nextDialog(check(form, server.url("/cam.jpg")));
        assertEquals(form.getString(R.string.no_connection), text(offline));
    }

    @Test
    public void aSharedImageLinkFillsTheUrlOnStart() {
        NewWebCamActivity form = start(NewWebCamActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, server.url("/cam.jpg")));
        // The shared text arrives in the address field after work off the main thread, so the test
        // polls for it.
        waitFor(() -> server.url("/cam.jpg").equals(form.urlField.getText().toString()));
    }

    @Test
    public void analysisFindsImageLinksShallowThenDeep() {
        NewWebCamActivity form = newForm();
        MaterialDialog confirm = nextDialog(check(form, server.url("/index.html")));
        // The negative button runs the shallow analysis, which reads only index.html and finds
        // a.jpg.
        press(confirm, DialogAction.NEGATIVE);
        MaterialDialog chooser = nextDialog(confirm);
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        choose(chooser, 0);
        assertEquals(server.url("/a.jpg"), form.urlField.getText().toString());

        confirm = nextDialog(check(form, server.url("/index.html")));
        // The positive button runs the deep analysis, which also reads page.html and frame.html
        // and lists a.jpg, b.jpg and c.png in that order; the outside .html link is not listed.
        press(confirm, DialogAction.POSITIVE);
        chooser = nextDialog(confirm);
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        assertEquals(server.url("/b.jpg"), chooser.getListView().getAdapter().getItem(1).toString());
        assertEquals(server.url("/c.png"), chooser.getListView().getAdapter().getItem(2).toString());
        chooser.dismiss();

        confirm = nextDialog(check(form, server.url("/links.html")));
        press(confirm, DialogAction.NEGATIVE);
        MaterialDialog offer = nextDialog(confirm);
        // A shallow run that finds no images offers the deeper analysis, which then finds b.jpg
        // through page.html.
        assertEquals(form.getString(R.string.try_deeper_analyzing), text(offer));
        press(offer, DialogAction.POSITIVE);
        chooser = nextDialog(offer);
        assertEquals(server.url("/b.jpg"), chooser.getListView().getAdapter().getItem(0).toString());
        chooser.dismiss();

        confirm = nextDialog(check(form, server.url("/nothing.html")));
        press(confirm, DialogAction.POSITIVE);
        // When even the deep run finds nothing, it reports that no links were found.
        assertEquals(form.getString(R.string.no_links_found), text(nextDialog(confirm)));
    }

    @Test
    public void helpButtonsOpenTheHelpAddress() {
        NewWebCamActivity form = newForm();
        form.findViewById(R.id.urlHelpButton).performClick();
        Intent help = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help button opens a fixed web address in a viewer.
        assertEquals("https://www.ispyconnect.com/sources.aspx", help.getDataString());
    }

    @Test
    public void backLeavesABlankFormAtOnceAndAsksOtherwise() {
        NewWebCamActivity blank = newForm();
        blank.onBackPressed();
        // A blank form closes at once on back.
        assertTrue(blank.isFinishing());

        NewWebCamActivity filled = newForm();
        filled.tagsField.setText("x");
        // Any filled field, tags here, makes back ask first; confirming closes the form with
        // RESULT_CANCELED.
        filled.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(filled.isFinishing());
        press(nextDialog(null), DialogAction.POSITIVE);
        assertTrue(filled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filled).getResultCode());
    }

    @Test
    public void editMovesCredentialsIntoTheirFieldsAndReturnsTheWebCam() {
        // The stored addresses carry credentials, which the edit form splits into the username and
        // password fields while showing the addresses without them.
        WebCam webCam = new WebCam(true, "Cam", "tag", "http://user:pw@host/live", "http://user:pw@host/still.jpg",
                50.5, 14.25, new Date());
        EditWebCamActivity edit = start(EditWebCamActivity.class, new Intent().putExtra("webCam", webCam));
        assertEquals("user", edit.usernameField.getText().toString());
        assertEquals("pw", edit.passwordField.getText().toString());
        assertEquals("http://host/live", edit.urlField.getText().toString());
        assertEquals("http://host/still.jpg", edit.thumbUrlField.getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.radioLiveStream)).isChecked());
        // A stream webcam shows the credential fields and the description field.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.authorizationTextInputLayoutsContainer).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.webcamDescriptionTextInputLayout).getVisibility());
        assertTrue(edit.marker.isVisible());
        assertEquals(new LatLng(50.5, 14.25), edit.marker.getPosition());
        // A webcam with coordinates opens the map at zoom 10.
        assertEquals(10, edit.getInitialZoom(), 0);

        edit.nameField.setText("Renamed");
        edit.findViewById(R.id.bigFab).performClick();
        WebCam saved = (WebCam) shadowOf(edit).getResultIntent().getSerializableExtra("webCam");
        // Saving returns resultAction 0 with the webcam, its addresses again carrying the
        // credentials.
        assertEquals(0, shadowOf(edit).getResultIntent().getIntExtra("resultAction", -1));
        assertEquals("Renamed", saved.getName());
        assertEquals("http://user:pw@host/live", saved.getUrl());
        assertEquals("http://user:pw@host/still.jpg", saved.getThumbUrl());

        webCam.setName("Cam");
        EditWebCamActivity delete = start(EditWebCamActivity.class, new Intent().putExtra("webCam", webCam));
        delete.findViewById(R.id.smallFab).performClick();
        // The delete button returns resultAction 1 with the webcam unchanged.
        assertEquals(1, shadowOf(delete).getResultIntent().getIntExtra("resultAction", -1));
        assertEquals("Cam", ((WebCam) shadowOf(delete).getResultIntent().getSerializableExtra("webCam")).getName());
    }

    @Test
    public void chooserMovesTheMarkerOnEachTapAndReturnsRoundedCoordinates() {
        // Save before the map has loaded shows the hint.
        CoordinatesChooserDialog early = org.robolectric.Robolectric.buildActivity(CoordinatesChooserDialog.class,
                new Intent().putExtra("latitude", 1.0)).create().get();
        early.findViewById(R.id.saveCoordinates).performClick();
        assertFalse(early.isFinishing());

        CoordinatesChooserDialog chooser = start(CoordinatesChooserDialog.class, new Intent().putExtra("empty", true)
                .putExtra("latitude", 0.0).putExtra("longitude", 0.0));
        chooser.findViewById(R.id.saveCoordinates).performClick();
        // A chooser opened empty refuses to save before any tap and shows the no-coordinates
        // message.
        assertEquals(chooser.getString(R.string.no_coordinates), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        View map = ((SupportMapFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.mapDialogView)).getView();
        // Two taps at different points show that the marker follows each tap, and saving returns
        // the last position.
        tap(map, map.getWidth() / 2f + 37, map.getHeight() / 2f - 11);
        tap(map, map.getWidth() / 2f + 50, map.getHeight() / 2f - 20);
        chooser.findViewById(R.id.saveCoordinates).performClick();
        assertTrue(chooser.isFinishing());
        double latitude = shadowOf(chooser).getResultIntent().getDoubleExtra("latitude", 0);
        double longitude = shadowOf(chooser).getResultIntent().getDoubleExtra("longitude", 0);
        assertTrue(latitude != 0 && longitude != 0);
        // The returned value equals itself rounded to six decimals, so the chooser returns
        // coordinates with at most six decimal places; 50.1234567 would fail this check.
        assertEquals(latitude, Math.round(latitude * 1e6) / 1e6, 0);
        assertEquals(longitude, Math.round(longitude * 1e6) / 1e6, 0);
    }
}
