/*
 * Plays a webcam's live stream with LibVLC on a SurfaceView, overlaying labels, traffic and
 * elapsed-time info, and controls that hide after a delay. onCreate reads the WebCam from the
 * intent, wires views and the aspect-ratio menu, and creates the LibVLC instance and player.
 * onStart attaches the surface, loads the URL with the chosen hardware decoding and starts
 * playback; onStop undoes this. Video geometry from onNewVideoLayout and frame layout changes feed
 * updateVideoLayout, which sizes the surface and its frame for the selected aspect mode, but only
 * while resumed. Player events drive the progress and info views, restart or stop at end of
 * stream, and retry errors before finishing with a failure result.
 */
package cz.ixbevex.webcams.fullscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import clock.text.view.timer.ElapsedTimer;
import clock.text.view.timer.LocalTimeClock;

import cz.ixbevex.webcams.helpers.HideControlsTask;
import cz.ixbevex.webcams.helpers.TrafficInfoUpdater;
import cz.ixbevex.webcams.helpers.VlcDialogCallbacks;
import cz.ixbevex.webcams.utils.AppLogger;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.ixbevex.webcams.utils.Dialogs;
import cz.ixbevex.webcams.model.WebCam;
import cz.elromex.webcamviewer.app.R;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LiveStreamActivity extends BaseFullScreenActivity implements
        IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    private SurfaceView videoSurface;
    private FrameLayout videoFrame;

    private View playButton;
    private View progressContainer;
    private View infoContainer;

    private ViewSwitcher mainViewSwitcher;

    private PopupMenu aspectRatioMenu;

    private TrafficInfoUpdater trafficInfoUpdater;
    private ElapsedTimer elapsedTimer;
    private LocalTimeClock localTimeClock;

    /**
     * Last geometry from onNewVideoLayout: buffer size, visible area and the sample aspect ratio
     * as numerator and denominator. All stay 0 until VLC reports a layout.
     */
    private int videoWidth;
    private int videoHeight;
    private int visibleWidth;
    private int visibleHeight;
    private int sarNum;
    private int sarDen;

    /**
     * 0 best fit, 1 16:9, 2 4:3, 3 original; findViews also uses it as the index of the menu item
     * to check.
     */
    private int aspectRatioMode = 0;

    /**
     * Follows onResume/onPause; layout updates and delayed error retries do nothing while it is
     * false.
     */
    private boolean resumed;
    private View.OnLayoutChangeListener layoutChangeListener;
    private final Handler layoutHandler = new Handler();

    private WebCam webCam;
    private boolean fullscreenLabels;

    private final Handler hideHandler = new Handler();
    private Runnable hideControlsTask;

    /**
     * Incremented on each retried playback error and compared against 3 in onEvent.
     */
    private int retryCount;
    private static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(1);

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_stream_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true; when false, the webcam name and local-time clock are not shown.
        fullscreenLabels = preferences.getBoolean("pref_fullscreen_labels", true);

        // Must be read before findViews, whose helpers take the name, thumbnail and provider from
        // it.
        webCam = (WebCam) getIntent().getSerializableExtra("webCam");

        // findViews runs before keepScreenOn, which needs the surface it looks up, and initLibVlc
        // must run before onStart uses the player.
        findViews();
        initLibVlc();
        initTrafficAndTimeInfo();
        keepScreenOn();
    }

    private void startLocalTimeClock(TextView localTimeView) {
        if (!fullscreenLabels) return;

        // Created only when labels are enabled, so later code null-checks localTimeClock; the time
        // comes from the webcam through the supplier.
        localTimeClock = new LocalTimeClock(localTimeView, () -> webCam.getCurrentDateAndTime());
    }

    private void findViews() {
        videoFrame = findViewById(R.id.videoSurfaceFrame);
        videoSurface = videoFrame.findViewById(R.id.videoSurface);

        mainViewSwitcher = findViewById(R.id.mainViewSwitcher);

        progressContainer = findViewById(R.id.progressBarContainer);
        playButton = findViewById(R.id.liveStreamPlayButton);
        infoContainer = findViewById(R.id.timeAndTrafficInfoContainer);

        showStaticImageButton(findViewById(R.id.staticImageButton));
        showWebCamName(findViewById(R.id.webCamNameTextView));
        startLocalTimeClock(findViewById(R.id.webCamLocalTimeTextView));
        showProvidedBy(findViewById(R.id.providedByTextView));

        playButton.setOnClickListener(this);
        findViewById(R.id.weatherButton).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.hardwareAccelerationImageButton).setOnClickListener(this);

        View btnAspectRatio = findViewById(R.id.aspectRatioImageButton);
        btnAspectRatio.setOnClickListener(this);

        aspectRatioMenu = new PopupMenu(this, btnAspectRatio);
        aspectRatioMenu.setGravity(Gravity.END);
        aspectRatioMenu.inflate(R.menu.menu_aspect_ratio);
        aspectRatioMenu.setOnMenuItemClickListener(this);

        Menu menu = aspectRatioMenu.getMenu();
        // Checks the item whose position equals the current mode, so the menu order must match the
        // mode numbers 0 to 3.
        menu.getItem(aspectRatioMode).setChecked(true);
    }

    private void showStaticImageButton(View imageView) {
        if (imageView == null) return;

        // The button becomes visible and clickable only for a non-empty thumbnail URL that does
        // not contain the fixed substring; otherwise its layout visibility is left unchanged.
        if (!TextUtils.isEmpty(webCam.getThumbUrl()) && !webCam.getThumbUrl().contains("elromex")) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }
    }

    /**
     * Replaces the webcam's stream URL with its thumbnail URL before passing it on, so
     * FullScreenActivity gets the still image. A fresh random signature is sent with each launch,
     * and this activity then finishes.
     */
    private void openFullScreen() {
        Intent intent = new Intent(this, FullScreenActivity.class);
        webCam.setUrl(webCam.getThumbUrl());

        intent.putExtra("webCam", webCam);
        intent.putExtra("signature", UUID.randomUUID().toString());
        startActivity(intent);
        finish();
    }

    private void showWebCamName(TextView webCamNameTextView) {
        if (!fullscreenLabels) return;

        if (webCamNameTextView != null && !TextUtils.isEmpty(webCam.getName())) {
            webCamNameTextView.setText(webCam.getName());
        }
    }

    private void showProvidedBy(TextView providedByTextView) {
        if (providedByTextView == null) return;

        if (!TextUtils.isEmpty(webCam.getProvidedBy())) {
            String providedBy = webCam.getProvidedBy();
            providedByTextView.setText(ContextUtils.formatProvidedBy(providedBy));
            providedByTextView.setOnClickListener(this);
        }
    }

    private void initTrafficAndTimeInfo() {
        TextView trafficInfo = findViewById(R.id.trafficInfo);
        TextView loadingProgressTrafficInfo = findViewById(R.id.loadingProgressTrafficInfo);
        trafficInfoUpdater = new TrafficInfoUpdater(trafficInfo, loadingProgressTrafficInfo);

        TextView timeInfo = findViewById(R.id.timeInfo);
        elapsedTimer = new ElapsedTimer(timeInfo);
    }

    private void initLibVlc() {
        libVlc = new LibVLC(this);
        // LibVLC dialogs go to VlcDialogCallbacks, while player events come back to this
        // activity's onEvent.
        Dialog.setCallbacks(libVlc, new VlcDialogCallbacks());
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hide-controls task before the player and then the LibVLC instance are
        // released.
        hideHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (libVlc != null) {
            libVlc.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        String url = webCam.getUrl();
        // With no URL there is nothing to play, so the activity finishes with the failure result
        // before touching VLC.
        if (TextUtils.isEmpty(url)) {
            finishWithFailure();
            return;
        }

        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.setVideoView(videoSurface);
        // Attaching with this activity as the listener is what makes VLC call onNewVideoLayout.
        vlcVout.attachViews(this);

        Media media = new Media(libVlc, Uri.parse(url));
        applyHardwareAcceleration(media);

        mediaPlayer.setMedia(media);
        // Released right after setMedia, following LibVLC reference counting, with the player
        // keeping its own hold on the media.
        media.release();
        mediaPlayer.play();
        trafficInfoUpdater.start();

        // Created again on each start because onStop nulls it. Only a real bound change queues
        // work, and any queued update is removed first, so a burst of layout passes leads to one
        // updateVideoLayout call.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable updateTask = () -> LiveStreamActivity.this.updateVideoLayout();

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        layoutHandler.removeCallbacks(updateTask);
                        layoutHandler.post(updateTask);
                    }
                }
            };
        }
        videoFrame.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (layoutChangeListener != null) {
            videoFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }

        // Pairs with the attach in onStart; the play button relies on this pair to restart the
        // stream.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();

        if (trafficInfoUpdater != null) {
            trafficInfoUpdater.stop();
        }
        if (elapsedTimer != null) {
            elapsedTimer.stop();
        }
        if (localTimeClock != null) {
            localTimeClock.stop();
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Stores the geometry for later recomputation, such as on a frame resize or a change of
        // aspect mode.
        videoWidth = width;
        videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        updateVideoLayout();
    }

    /**
     * Tells VLC how to scale inside the surface. Best fit and forced ratios use scale 0, and
     * original uses scale 1. Returns early once the player is released.
     */
    private void applyAspectRatio() {
        if (mediaPlayer.isReleased()) return;

        String aspectRatio = null;

        switch (aspectRatioMode) {
            case 0: // Best fit
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1: // 16:9
                aspectRatio = "16:9";
                // Fall-through
            case 2: // 4:3
                // Mode 1 arrives here already holding "16:9" and keeps it; mode 2 arrives with
                // null and gets "4:3".
                aspectRatio = (aspectRatio == null) ? "4:3" : aspectRatio;
                mediaPlayer.setAspectRatio(aspectRatio);
                mediaPlayer.setScale(0);
                break;
            case 3: // Original
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    private void setAspectRatioMode(int mode) {
        aspectRatioMode = mode;
        updateVideoLayout();
    }

    /**
     * Takes the decor view size as the display area and swaps it to match orientation. It fits the
     * visible video into that area for the current mode, sizes the frame to the fitted area, and
     * makes the surface larger by the buffer-to-visible ratio so any padding falls outside the
     * frame.
     */
    private void updateVideoLayout() {
        int surfaceWidth = getWindow().getDecorView().getWidth();
        int surfaceHeight = getWindow().getDecorView().getHeight();
        // A zero width or height means the window has not been laid out yet.
        if ((surfaceWidth * surfaceHeight) == 0) {
            AppLogger.warn(LiveStreamActivity.class.getName(), "Invalid surface size");
            return;
        }

        // Checked after the size test, so the warning can still be logged while paused.
        if (!resumed) return;

        mediaPlayer.getVLCVout().setWindowSize(surfaceWidth, surfaceHeight);
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();

        // Before VLC reports a video size, both views fill the parent and VLC does the scaling
        // itself through applyAspectRatio.
        if ((videoWidth * videoHeight) == 0) {
            // No video info yet
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.setLayoutParams(lp);

            lp = videoFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);

            applyAspectRatio();
            return;
        }

        // Both params still at MATCH_PARENT means the previous pass had no video size; VLC's own
        // scaling is reset now that the view sizes take over.
        if ((lp.width == lp.height) && (lp.width == ViewGroup.LayoutParams.MATCH_PARENT)) {
            // Reset aspect ratio to native
            if (!mediaPlayer.isReleased()) {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            }
        }

        boolean rotation = DeviceUtils.isDisplayRotated(this);
        double dw = surfaceWidth;
        double dh = surfaceHeight;

        // Swaps when the area is wider than tall with no rotation, or taller than wide with
        // rotation. For example, a 1920x1080 decor view with isDisplayRotated false yields dw 1080
        // and dh 1920.
        boolean swapWidthAndHeight =
                (surfaceWidth > surfaceHeight && !rotation)
                        || (surfaceWidth < surfaceHeight && rotation);

        if (swapWidthAndHeight) {
            // Swap width and height depending on the orientation
            dw = surfaceHeight;
            dh = surfaceWidth;
        }

        double ar;
        double vw;
        // vw is the visible width corrected to square pixels. For example, visible 720x576 with
        // SAR 16:15 gives vw 768 and ar 768/576 = 1.333.
        if (sarDen == sarNum) {
            // Square pixels
            vw = visibleWidth;
        } else {
            vw = visibleWidth * (double) sarNum / sarDen;
        }
        ar = vw / visibleHeight;
        double dar = dw / dh;

        // Modes 0 to 2 keep the limiting side and shrink the other. With dw 1920, dh 1080 (dar
        // 1.78) and ar 1.333, dar is not below ar, so dw becomes 1080 × 1.333 = 1440. Mode 3 uses
        // the video's own visible size.
        switch (aspectRatioMode) {
            case 0:
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case 1:
                ar = 16.0 / 9.0;
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case 2:
                ar = 4.0 / 3.0;
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case 3:
                dh = visibleHeight;
                dw = vw;
                break;
        }

        // The surface grows by the buffer-to-visible ratio, e.g. dh 1080 with buffer height 1088
        // and visible height 1080 gives 1088. Rounding the surface up and the frame down keeps the
        // surface at least as large as the frame.
        lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        videoSurface.setLayoutParams(lp);

        lp = videoFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        videoFrame.setLayoutParams(lp);

        videoSurface.invalidate();
    }

    @Override
    protected void onPause() {
        // Cleared before super so no layout update or retry acts during the pause.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                progressContainer.setVisibility(View.GONE);
                infoContainer.setVisibility(View.VISIBLE);

                // Controls are shown once playback starts and hide after the delay unless the user
                // interacts.
                scheduleHideControls();

                if (elapsedTimer != null) {
                    elapsedTimer.start();
                }
                if (localTimeClock != null) {
                    localTimeClock.start();
                }
                break;
            case MediaPlayer.Event.EndReached:
                // Nothing to decide without a player or timer, since the choice depends on the
                // elapsed time.
                if (mediaPlayer == null || elapsedTimer == null) return;

                long elapsed = elapsedTimer.getElapsedTime();
                // A stream that played at least 5 seconds is restarted in place. A shorter run is
                // treated as over: the play button appears and the timers stop.
                if (elapsed >= TimeUnit.SECONDS.toMillis(5)) {
                    mediaPlayer.stop();
                    mediaPlayer.play();
                } else {
                    progressContainer.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);

                    elapsedTimer.stop();
                    if (localTimeClock != null) {
                        localTimeClock.stop();
                    }
                }
                break;
            case MediaPlayer.Event.EncounteredError:
                // The test allows four retries, for counts 0 through 3. Each runs one second later
                // and only if still resumed. The next error after that finishes with the failure
                // result.
                if (retryCount <= 3) {
                    mediaPlayer.stop();
                    retryCount++;
                    new Handler().postDelayed(() -> {
                        if (resumed) {
                            mediaPlayer.play();
                        }
                    }, RETRY_DELAY_MS);
                } else {
                    progressContainer.setVisibility(View.GONE);
                    finishWithFailure();
                }
                break;
        }
    }

    /**
     * Creates the hide task once and keeps at most one pending: each call removes anything queued
     * on hideHandler and restarts the delay.
     */
    private void scheduleHideControls() {
        if (hideControlsTask == null) {
            hideControlsTask = new HideControlsTask(mainViewSwitcher);
        }

        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(hideControlsTask, ContextUtils.CONTROLS_HIDE_DELAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.providedByTextView:
                ContextUtils.openProvidedBy(this, webCam);
                break;
            case R.id.weatherButton:
                Dialogs.showWeather(this, webCam.getLatitude(), webCam.getLongitude());
                break;
            case R.id.aspectRatioImageButton:
                aspectRatioMenu.show();
                break;
            case R.id.hardwareAccelerationImageButton:
                Dialogs.showDialog(this, "LiveStreamHardwareAccelerationDialog");

                // The hint appears only the first time; the flag is saved before it is shown.
                if (!preferences.getBoolean("pref_user_learned_hardware_acceleration", false)) {
                    preferences.edit().putBoolean("pref_user_learned_hardware_acceleration", true).apply();
                    Dialogs.showHardwareAccelerationHint(this);
                }
                break;
            case R.id.staticImageButton:
                openFullScreen();
                break;
            case R.id.liveStreamPlayButton:
                playButton.setVisibility(View.GONE);
                // Calling the lifecycle methods directly reruns stop/detach and then
                // attach/load/play with fresh media.
                onStop();
                onStart();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toggles the tapped item's check mark before the mode is applied.
        item.setChecked(!item.isChecked());

        switch (item.getItemId()) {
            case R.id.aspectRatioBestFit:
                setAspectRatioMode(0);
                return true;

            case R.id.aspectRatioWide:
                setAspectRatioMode(1);
                return true;

            case R.id.aspectRatioSquare:
                setAspectRatioMode(2);
                return true;

            case R.id.aspectRatioOriginal:
                setAspectRatioMode(3);
                return true;
        }

        return false;
    }

    private void applyHardwareAcceleration(Media media) {
        // 0 keeps LibVLC defaults, 1 turns hardware decoding off, and 2 and 3 turn it on. Mode 2
        // also adds the options that disable direct rendering for MediaCodec and OMX. Any other
        // value changes nothing.
        int hardwareAcceleration = preferences.getInt("pref_live_streams_hardware_acceleration", 0);

        switch (hardwareAcceleration) {
            case 0:
                // Keep the default decoder setting
                break;
            case 1:
                // Disabled
                media.setHWDecoderEnabled(false, false);
                break;
            case 2:
            case 3:
                media.setHWDecoderEnabled(true, true);

                if (hardwareAcceleration == 2) {
                    media.addOption(":no-mediacodec-dr");
                    media.addOption(":no-omxil-dr");
                }
                break;
        }
    }

    private void finishWithFailure() {
        // Returns result code 111 with the launching intent attached as the data.
        setResult(111, getIntent());
        finish();
    }

    private void keepScreenOn() {
        // Keeps the screen on only while this surface is shown, without setting a window flag.
        videoSurface.getHolder().setKeepScreenOn(true);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch switches back to the first child of the switcher and restarts the hide
        // countdown.
        if (mainViewSwitcher.getDisplayedChild() != 0) {
            mainViewSwitcher.setDisplayedChild(0);
        }
        scheduleHideControls();
    }
}
