/*
 * Helpers shared by the Robolectric tests for starting activities, waiting for background work,
 * driving MaterialDialogs, tapping views and maps, and writing files and database rows. Work on
 * other threads only reaches the test once Robolectric's main looper is idled, so waitFor idles it
 * between checks, and nextDialog and map wait through it. ServedFolder is a JUnit rule whose
 * server starts before each test and stops after it.
 */
package cz.ixbevex.webcams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.WebCam;
import cz.elromex.webcamviewer.app.R;
import standin.StandInServer;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.fail;

/**
 * Waits on the main looper for work done on other threads, and drives the app's dialogs.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * A temporary folder that the stand-in server serves during each test; it holds a 64x48 cam.jpg.
     */
    public static class ServedFolder extends TemporaryFolder {
        /**
         * Set in before and stopped in after; it stays null until before has run.
         */
        private StandInServer server;

        @Override
        protected void before() throws Throwable {
            // super.before() creates the root folder, so getRoot and newFile can only be called
            // after it.
            super.before();
            // The server serves the folder's root, so files that tests add later with newFile are
            // also reachable through url.
            server = StandInServer.start(0, getRoot(), null);
            jpeg(newFile("cam.jpg"), 64, 48);
        }

        @Override
        protected void after() {
            // The server stops before super.after() deletes the folder it serves.
            server.stop();
            super.after();
        }

        public String url(String path) {
            return server.url(path);
        }
    }

    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume; idling afterwards runs the
        // tasks those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Only the activity is returned, so callers cannot drive its lifecycle afterwards.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /**
     * A value counts as ready when it is non-null and not Boolean.FALSE, so a Boolean supplier
     * keeps waiting while false, and any other object is returned as soon as it exists. Up to 1000
     * rounds of 10 ms sleep give about ten seconds.
     */
    public static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 1000; i++) {
            // Idling first lets callbacks that background threads posted to the main thread run
            // before the condition is checked.
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the polling and falls through to fail.
                break;
            }
        }
        fail("timed out");
        // Never reached, since fail throws; it only satisfies the return type.
        return null;
    }

    /**
     * The next MaterialDialog shown after the one given.
     */
    public static MaterialDialog nextDialog(Dialog previous) {
        // Passing null accepts any showing MaterialDialog; passing the current one waits for a
        // newer one. Only the latest dialog is inspected on each round.
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != previous && dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
        });
    }

    public static String text(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    public static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void choose(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs the item's view, which is built from the adapter; the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag or long press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    public static GoogleMap map(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        GoogleMap[] map = {null};
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        return waitFor(() -> map[0]);
    }

    public static void tapMapAt(FragmentActivity activity, LatLng point) {
        // Centring the camera on the point at zoom 10 puts it under the surface's centre, where
        // the tap lands; the one-second idle lets the tap's handling finish.
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
        View surface = activity.findViewById(R.id.mapContainer);
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Writes a real JPEG of the given size, for the stand-in server to serve.
     */
    public static File jpeg(File file, int width, int height) throws IOException {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    public static File write(File file, String text) throws IOException {
        // Files.write replaces any previous content, so tests can rewrite a served file between
        // requests.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static WebCam insertWebCam(Context context, String name, boolean stream, String url, double lat, double lng) {
        // The object returned is the one passed to insertWebCam, with an empty thumbnail address,
        // no categories and the current date.
        WebCam webCam = new WebCam(stream, name, "tags", url, "", lat, lng, new Date());
        FavoriteDatabase database = new FavoriteDatabase(context);
        database.insertWebCam(webCam, new java.util.ArrayList<>());
        database.close();
        return webCam;
    }
}
