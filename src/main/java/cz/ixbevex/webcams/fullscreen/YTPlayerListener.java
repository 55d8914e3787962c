package cz.ixbevex.webcams.fullscreen;

import android.net.Uri;
import android.widget.Toast;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import cz.elromex.webcamviewer.app.R;

/**
 * When the player is ready: hands it to the activity, registers the activity's tracker and loads
 * the video of the URL (youtube.com/watch?v=ID or youtu.be/ID).
 */
class YTPlayerListener extends AbstractYouTubePlayerListener {
    private final YTFullScreenActivity activity;
    private final YouTubePlayer player;
    private final String url;

    YTPlayerListener(YTFullScreenActivity activity, YouTubePlayer player, String url) {
        this.activity = activity;
        this.player = player;
        this.url = url;
    }

    static String getVideoId(String url) {
        Uri uri = Uri.parse(url);
        String id = "youtu.be".equals(uri.getHost()) ? uri.getLastPathSegment() : uri.getQueryParameter("v");
        return id == null || id.isEmpty() ? null : id;
    }

    @Override
    public void onReady() {
        String videoId = getVideoId(url);
        if (videoId == null) {
            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        activity.player = player;
        player.addListener(activity.playerTracker);
        player.loadVideo(videoId, 0);
    }
}
