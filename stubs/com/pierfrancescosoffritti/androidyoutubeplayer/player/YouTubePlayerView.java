// Stand-in for android-youtube-player 8.x: not served; its player needs YouTube's web service.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final YouTubePlayer player = new YouTubePlayer();
    private final PlayerUIController ui = new PlayerUIController();

    public YouTubePlayerView(Context context) { this(context, null); }
    public YouTubePlayerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public PlayerUIController getPlayerUIController() { return ui; }

    /**
     * handleNetworkEvents is ignored here, whereas the library watches network changes. Init
     * succeeds on the next main-loop turn, with no web player to load.
     */
    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (player.released) return;
            listener.onInitSuccess(player);
            player.each(l -> l.onReady());
        });
    }

    public void release() { player.released = true; }
}
