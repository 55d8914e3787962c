// Stand-in for libVLC: its served build is native Android code that can't load on this JVM.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 0x104, EndReached = 0x109, EncounteredError = 0x10A;
        public final int type;

        Event(int type) { this.type = type; }
    }

    public interface EventListener {
        void onEvent(MediaPlayer.Event event);
    }

    private final LibVLC libVLC;
    private final Handler main = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private String aspectRatio;
    private float scale;
    private boolean released;
    private IVLCVout.OnNewVideoLayoutListener layout;
    private volatile Read cur;
    /**
     * The view and window size are ignored, so no video is ever drawn, while libVLC renders
     * decoded frames onto the attached surface.
     */
    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(SurfaceView view) {}
        public void attachViews(OnNewVideoLayoutListener l) { layout = l; }
        public void detachViews() { layout = null; }
        public void setWindowSize(int width, int height) {}
    };

    public MediaPlayer(LibVLC libVLC) { this.libVLC = libVLC; }
    public void setEventListener(EventListener listener) { this.listener = listener; }
    public void release() { stop(); released = true; }
    public boolean isReleased() { return released; }
    public IVLCVout getVLCVout() { return vout; }
    public void setMedia(Media media) { this.media = media; }
    public Media getMedia() { return media; }

    public void play() {
        if (released || media == null || cur != null) return;
        cur = new Read();
        new Thread(cur).start();
    }

    /**
     * No Stopped event follows, unlike in libVLC. Later posts from the old read are dropped
     * because cur no longer matches it.
     */
    public void stop() {
        Read r = cur;
        cur = null;
        if (r != null && r.conn != null) r.conn.disconnect();
    }

    /**
     * Aspect ratio and scale are only stored here, whereas libVLC applies them to the video
     * output.
     */
    public void setAspectRatio(String aspect) { aspectRatio = aspect; }
    public String getAspectRatio() { return aspectRatio; }
    public void setScale(float scale) { this.scale = scale; }
    public float getScale() { return scale; }

    private void event(int type) {
        if (type != Event.Playing) cur = null;
        if (listener != null) listener.onEvent(new Event(type));
    }

    // Size of the first JPEG frame in b[0..n): FF D8, then segments up to SOF0-2.
    static int[] jpegSize(byte[] b, int n) {
        for (int i = 0; i + 1 < n; i++) {
            if ((b[i] & 255) != 0xFF || (b[i + 1] & 255) != 0xD8) continue;
            for (int j = i + 2; j + 8 < n && (b[j] & 255) == 0xFF; ) {
                int m = b[j + 1] & 255;
                if (m >= 0xC0 && m <= 0xC2) return new int[]{u16(b, j + 7), u16(b, j + 5)};
                j += m == 0xFF ? 1 : 2 + u16(b, j + 2);
            }
        }
        return null;
    }

    private static int u16(byte[] b, int i) { return (b[i] & 255) << 8 | b[i + 1] & 255; }

    private final class Read implements Runnable {
        final Uri uri = media.getUri();
        volatile HttpURLConnection conn;

        void post(Runnable r) { main.post(() -> { if (cur == this && !released) r.run(); }); }

        public void run() {
            InputStream in;
            try {
                String s = uri.getScheme();
                if ("file".equals(s)) {
                    in = new FileInputStream(uri.getPath());
                } else if ("http".equals(s) || "https".equals(s)) {
                    conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    in = conn.getInputStream();
                } else {
                    throw new IOException("Bad scheme " + s);
                }
            } catch (Exception e) {
                post(() -> {
                    if (libVLC.callbacks != null) libVLC.callbacks.onDisplay(new Dialog.ErrorMessage(
                            "Your input can't be opened", "VLC is unable to open the MRL '" + uri + "'."));
                    event(Event.EncounteredError);
                });
                return;
            }
            byte[] head = new byte[65536], rest = new byte[8192];
            int n = 0, r;
            boolean sized = false;
            try (InputStream i = in) {
                while (cur == this && (r = n < head.length ? i.read(head, n, head.length - n) : i.read(rest)) >= 0) {
                    if (n == 0) post(() -> event(Event.Playing));
                    if (n >= head.length || sized) continue;
                    n += r;
                    // The reported layout is the first JPEG frame's size with a 1:1 sample ratio,
                    // so only JPEG streams get one. libVLC reports the decoded video's size.
                    int[] wh = jpegSize(head, n);
                    if (wh == null) continue;
                    sized = true;
                    post(() -> {
                        if (layout != null) layout.onNewVideoLayout(vout, wh[0], wh[1], wh[0], wh[1], 1, 1);
                    });
                }
            } catch (IOException ignored) {
            }
            post(() -> event(Event.EndReached));
        }
    }
}
