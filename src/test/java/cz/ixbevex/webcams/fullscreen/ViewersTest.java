/*
 * Robolectric tests cover three full-screen viewers: FullScreenActivity for still images,
 * LiveStreamActivity for libVLC streams and YTFullScreenActivity for YouTube URLs. Each test puts
 * a WebCam or URL in the intent, starts the activity through controller, and moves the main
 * looper's clock forward by hand. That runs the delayed hiding, refreshing, traffic counting and
 * retrying. Private fields are read with ReflectionHelpers, and player events are fed to onEvent
 * rather than awaited from real playback. Preferences written in a test stay in effect for every
 * activity it starts afterwards, and ShadowTrafficStats supplies the received-byte counts that the
 * traffic line reports.
 */
package cz.ixbevex.webcams.fullscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import cz.ixbevex.webcams.TestSupport.ServedFolder;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.elromex.webcamviewer.app.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static cz.ixbevex.webcams.TestSupport.controller;
import static cz.ixbevex.webcams.TestSupport.jpeg;
import static cz.ixbevex.webcams.TestSupport.text;
import static cz.ixbevex.webcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    @Rule
    public ServedFolder server = new ServedFolder();
    /**
     * The application's default preferences, shared with the activities under test.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private File image;

    @Before
    public void serve() throws Exception {
        // Only names cam.jpg in the served root; tests that need the file write it themselves, so
        // until then the path is not served.
        image = new File(server.getRoot(), "cam.jpg");
        // stream.mjpeg holds a single 640×480 JPEG, so a stream of it ends soon after it starts.
        jpeg(server.newFile("stream.mjpeg"), 640, 480);
    }

    /**
     * Every camera is called "Cam" and sits at 47,8; stream sets the live-stream flag, and
     * thumbUrl is the still image offered from a stream.
     */
    private static WebCam webCam(boolean stream, String url, String thumbUrl) {
        return new WebCam(stream, "Cam", "", url, thumbUrl, 47, 8, null);
    }

    private static LiveStreamActivity stream(WebCam webCam) {
        return controller(LiveStreamActivity.class, new Intent().putExtra("webCam", webCam)).get();
    }

    /**
     * Runs the main looper with its clock going forward, until the condition holds.
     */
    private static void runUntil(Supplier<Boolean> condition) {
        // Allows at most 500 rounds of 100 ms of looper time each, so up to 50 s pass on the
        // looper clock. The 5 ms real sleep gives background threads time to post their results.
        // An interrupt ends the loop early and skips the final assertion.
        for (int i = 0; i < 500 && !condition.get(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue(condition.get());
    }

    private static MediaPlayer player(LiveStreamActivity activity) {
        // Reads the activity's private mediaPlayer field by its name, so that name must stay in
        // step with the activity.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static void event(LiveStreamActivity activity, int type) {
        // Builds the event reflectively from its int-type constructor and hands it to the
        // activity. It then drains the main looper so that UI work the handler posts runs before
        // the caller asserts.
        activity.onEvent(ReflectionHelpers.callConstructor(MediaPlayer.Event.class,
                ReflectionHelpers.ClassParameter.from(int.class, type)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fullScreenImageLoadsWithCredentialsAndShowsItsLabelUntilTheControlsHide() {
        String url = server.url("/auth/u/p/cam.jpg").replace("://", "://u:p@");
        ActivityController<FullScreenActivity> controller = controller(FullScreenActivity.class,
                new Intent().putExtra("webCam", webCam(false, url, "")));
        FullScreenActivity activity = controller.get();
        ImageView view = activity.findViewById(R.id.fullScreenImage);
        // The image counts as loaded once a drawable is set and the progress view is gone.
        waitFor(() -> view.getDrawable() != null && activity.findViewById(R.id.fullScreenProgress).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.fullScreenError).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullScreenName).getVisibility());
        // Five seconds without interaction hide the name label; onUserInteraction shows it again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.fullScreenName).getVisibility());
        activity.onUserInteraction();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullScreenName).getVisibility());
        // The living activity holds exactly one interaction listener, and the list is empty after
        // pause, stop and destroy.
        List<?> listeners = ReflectionHelpers.getField(activity, "interactionListeners");
        assertEquals(1, listeners.size());
        controller.pause().stop().destroy();
        assertTrue(listeners.isEmpty());

        // With labels off, the name stays hidden even on error; the fullscreen preference makes
        // gaining window focus set SYSTEM_UI_FLAG_FULLSCREEN.
        preferences.edit().putBoolean("pref_fullscreen_labels", false).putBoolean("pref_fullscreen", true).commit();
        FullScreenActivity missing = controller(FullScreenActivity.class,
                new Intent().putExtra("webCam", webCam(false, server.url("/none.jpg"), ""))).get();
        waitFor(() -> missing.findViewById(R.id.fullScreenError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.fullScreenName).getVisibility());
        missing.onWindowFocusChanged(true);
        assertTrue((missing.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    /**
     * True for a landscape drawable such as the 64×32 image and false for 32×64; this is how the
     * tests tell the two versions of the served file apart.
     */
    private static boolean wide(ImageView view) {
        return view.getDrawable().getIntrinsicWidth() > view.getDrawable().getIntrinsicHeight();
    }

    @Test
    public void fullScreenImageReloadsEveryIntervalOnlyWithAutoRefreshOn() throws Exception {
        // Runs once with full-screen refresh off and once with it on; global auto refresh stays on
        // and the interval is 10000 ms.
        for (boolean on : new boolean[]{false, true}) {
            jpeg(image, 64, 32);
            preferences.edit().putBoolean("pref_auto_refresh", true).putBoolean("pref_auto_refresh_fullscreen", on)
                    .putInt(Dialogs.FULLSCREEN_INTERVAL, 10000).commit();
            ImageView view = controller(FullScreenActivity.class, new Intent().putExtra("webCam",
                    webCam(false, server.url("/cam.jpg"), ""))).get().findViewById(R.id.fullScreenImage);
            waitFor(() -> view.getDrawable() != null && wide(view));
            // Rewrites the served file as a tall image, then advances exactly one interval.
            jpeg(image, 32, 64);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // With refresh on, the view must pick up the tall image. With it off, a short real
            // wait plus a looper drain lets any pending load finish, and the wide image must
            // remain.
            if (on) {
                waitFor(() -> view.getDrawable() != null && !wide(view));
            } else {
                Thread.sleep(300);
                ShadowLooper.idleMainLooper();
                assertTrue(wide(view));
            }
        }
    }

    /**
     * 5000 bytes more arrive; the traffic line shows them for the last second and since start.
     */
    private static void assertFiveKilobytesASecond(LiveStreamActivity activity) {
        // The caller sets a baseline of 1000 before starting or restarting, so 6000 means 5000
        // bytes arrived in the following second. Both the per-second rate and the total since
        // start then read as 5000 bytes.
        ShadowTrafficStats.setTotalRxBytes(6000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Formats with the activity as context, so the unit text matches what the activity shows.
        String kilobytes = Formatter.formatShortFileSize(activity, 5000);
        assertEquals(kilobytes + "/s (" + kilobytes + ")", ((TextView) activity.findViewById(R.id.trafficInfo)).getText().toString());
    }

    @Test
    public void playingStreamShowsItsInfoAndHidesTheControlsUntilATouch() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        LiveStreamActivity activity = stream(webCam(true, server.url("/stream.mjpeg"), ""));
        // The progress container disappears once playback runs; the time line starts at 0:00, and
        // the camera's local time is filled in.
        waitFor(() -> activity.findViewById(R.id.progressBarContainer).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeAndTrafficInfoContainer).getVisibility());
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.timeInfo)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.webCamLocalTimeTextView)).getText().toString().isEmpty());

        assertFiveKilobytesASecond(activity);
        // The helper already advanced one second, so four more make five; by then the controls
        // switcher shows child 1, and a touch returns it to child 0.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ViewSwitcher controls = activity.findViewById(R.id.mainViewSwitcher);
        assertEquals(1, controls.getDisplayedChild());
        activity.onUserInteraction();
        assertEquals(0, controls.getDisplayedChild());
    }

    @Test
    public void aStreamEndingBeforeFiveSecondsOffersPlayAndLaterRestarts() throws Exception {
        preferences.edit().putBoolean("pref_fullscreen_labels", false).commit();
        LiveStreamActivity activity = stream(webCam(true, server.url("/stream.mjpeg"), ""));
        View play = activity.findViewById(R.id.liveStreamPlayButton);
        // The one-frame stream ends well before five seconds, so the play button is offered.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        ShadowTrafficStats.setTotalRxBytes(1000);
        // Clicking play restarts the stream and hides the button at once; after the one-second
        // traffic check, the short stream ends again and the button comes back.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        // The traffic figures count again after the restart.
        assertFiveKilobytesASecond(activity);
        waitFor(() -> play.getVisibility() == View.VISIBLE);

        // A server that never answers keeps the player's own events away.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            LiveStreamActivity longer = stream(webCam(true, "http://127.0.0.1:" + silent.getLocalPort() + "/", ""));
            // Sends Playing, lets five simulated seconds pass, then sends EndReached. A stream
            // that ran that long leaves neither the play button nor the progress container
            // visible.
            event(longer, MediaPlayer.Event.Playing);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            event(longer, MediaPlayer.Event.EndReached);
            assertEquals(View.GONE, longer.findViewById(R.id.liveStreamPlayButton).getVisibility());
            assertEquals(View.GONE, longer.findViewById(R.id.progressBarContainer).getVisibility());
        }
    }

    @Test
    public void aFailingStreamIsRetriedFourTimesThenFinishesWith111() {
        // none.mjpeg is not served, so every attempt fails.
        Intent intent = new Intent().putExtra("webCam", webCam(true, server.url("/none.mjpeg"), ""));
        LiveStreamActivity activity = controller(LiveStreamActivity.class, intent).get();
        long started = android.os.SystemClock.uptimeMillis();
        // runUntil allows up to 50 s of looper time; the attempts must take at least 4000 ms of
        // uptime before the activity finishes.
        runUntil(activity::isFinishing);
        assertTrue(android.os.SystemClock.uptimeMillis() - started >= 4000);
        // The result is code 111, and the result intent is the very intent the activity started
        // with, compared by identity.
        assertEquals(111, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent() == activity.getIntent());

        // An empty URL finishes the activity with the same code right after start, with no looper
        // time passing.
        LiveStreamActivity empty = stream(webCam(true, "", ""));
        assertTrue(empty.isFinishing());
        assertEquals(111, shadowOf(empty).getResultCode());
    }

    @Test
    public void aspectRatioModesSetThePlayerOrTheSurfaceSize() {
        // A file URL with nothing behind it gives a player that never plays; only its settings are
        // checked.
        LiveStreamActivity activity = stream(webCam(true, "file:///none", ""));
        PopupMenu menu = ReflectionHelpers.getField(activity, "aspectRatioMenu");
        // Items and expected values share indices: best fit and original leave the aspect ratio
        // unset, wide sets 16:9 and square 4:3. Only original uses scale 1; the rest use 0.
        int[] items = {R.id.aspectRatioBestFit, R.id.aspectRatioWide, R.id.aspectRatioSquare, R.id.aspectRatioOriginal};
        String[] ratios = {null, "16:9", "4:3", null};
        for (int mode = 0; mode < 4; mode++) {
            activity.onMenuItemClick(menu.getMenu().findItem(items[mode]));
            assertEquals(ratios[mode], player(activity).getAspectRatio());
            assertEquals(mode == 3 ? 1 : 0, player(activity).getScale(), 0);
        }
        // Reports a 640×480 video with a 1:1 sample aspect; in original mode, the last one chosen,
        // the surface frame takes exactly that size.
        activity.onNewVideoLayout(null, 640, 480, 640, 480, 1, 1);
        ViewGroup.LayoutParams frame = activity.findViewById(R.id.videoSurfaceFrame).getLayoutParams();
        assertEquals(640, frame.width);
        assertEquals(480, frame.height);
        // In square (4:3) mode the frame spans the window width and its height follows the ratio;
        // e.g. width 480 gives floor(360.0) = 360.
        activity.onMenuItemClick(menu.getMenu().findItem(R.id.aspectRatioSquare));
        int width = activity.getWindow().getDecorView().getWidth();
        assertEquals(width, frame.width);
        assertEquals((int) Math.floor(width * 3 / 4.0), frame.height);
    }

    @Test
    public void hardwareAccelerationChoicesSetTheMediasDecoderAndOptions() {
        // One row per preference value 0 to 3, holding {decoder enabled, decoder forced}: 0
        // enables without forcing, 1 disables, and 2 and 3 both force. Only choice 2 adds two
        // media options.
        boolean[][] flags = {{true, false}, {false, false}, {true, true}, {true, true}};
        for (int choice = 0; choice < 4; choice++) {
            preferences.edit().putInt("pref_live_streams_hardware_acceleration", choice).commit();
            Media media = player(stream(webCam(true, "file:///none", ""))).getMedia();
            assertEquals(flags[choice][0], media.isHWDecoderEnabled());
            assertEquals(flags[choice][1], media.isHWDecoderForced());
            assertEquals(choice == 2 ? 2 : 0, media.getOptions().size());
        }
    }

    @Test
    public void controlsOpenTheirDialogsPagesAndTheStillImage() {
        WebCam webCam = webCam(true, "file:///none", server.url("/cam.jpg"));
        webCam.setProvidedBy("example.org");
        LiveStreamActivity activity = stream(webCam);
        for (int i = 0; i < 2; i++) {
            // Two clicks must still leave one dialog fragment and one hint dialog; the loop below
            // counts the shown dialogs whose text equals the hint.
            activity.findViewById(R.id.hardwareAccelerationImageButton).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LiveStreamHardwareAccelerationDialog"));
        int hints = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            hints += activity.getString(R.string.hardware_acceleration_hint)
                    .equals(text((MaterialDialog) dialog)) ? 1 : 0;
        }
        assertEquals(1, hints);

        activity.findViewById(R.id.weatherButton).performClick();
        assertEquals(activity.getString(R.string.weather), ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getTitleView().getText().toString());
        TextView providedBy = activity.findViewById(R.id.providedByTextView);
        assertEquals("Provided by example.org", providedBy.getText().toString());
        providedBy.performClick();
        assertEquals("http://example.org", shadowOf(activity).getNextStartedActivity().getDataString());
        // With a thumbnail URL, the still-image button opens FullScreenActivity on that URL and
        // finishes the stream activity.
        activity.findViewById(R.id.staticImageButton).performClick();
        Intent still = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), still.getComponent().getClassName());
        assertEquals(server.url("/cam.jpg"), ((WebCam) still.getSerializableExtra("webCam")).getUrl());
        assertTrue(activity.isFinishing());

        // Without a thumbnail URL, the still-image button is hidden, and the back button finishes
        // the activity.
        LiveStreamActivity back = stream(webCam(true, "file:///none", ""));
        assertEquals(View.GONE, back.findViewById(R.id.staticImageButton).getVisibility());
        back.findViewById(R.id.backButton).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void youTubePlayerLoadsTheVideoOfTheUrlAndFollowsPauseAndResume() {
        // getVideoId takes the path of a youtu.be link, or the v parameter of a watch link,
        // ignoring other parameters such as t.
        assertEquals("abc", YTPlayerListener.getVideoId("https://youtu.be/abc"));
        assertEquals("def", YTPlayerListener.getVideoId("https://www.youtube.com/watch?v=def&t=1"));
        ActivityController<YTFullScreenActivity> controller = controller(YTFullScreenActivity.class,
                new Intent().putExtra("url", "https://www.youtube.com/watch?v=def"));
        YTFullScreenActivity activity = controller.get();
        // The tracker follows the player: playing after start, paused on pause and playing again
        // on resume.
        assertNotNull(activity.player);
        assertEquals("def", activity.playerTracker.getVideoId());
        assertEquals(PlayerConstants.PlayerState.PLAYING, activity.playerTracker.getState());
        controller.pause();
        assertEquals(PlayerConstants.PlayerState.PAUSED, activity.playerTracker.getState());
        controller.resume();
        assertEquals(PlayerConstants.PlayerState.PLAYING, activity.playerTracker.getState());
        // Gaining window focus hides the navigation bar.
        activity.onWindowFocusChanged(true);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // An empty url finishes the activity at once and shows the something_went_wrong toast.
        YTFullScreenActivity none = controller(YTFullScreenActivity.class, new Intent().putExtra("url", "")).get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
