// Stand-in for android-youtube-player 8.x: not served; its player needs YouTube's web service.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public class YouTubePlayer {
    private final Set<YouTubePlayerListener> listeners = new LinkedHashSet<>();
    boolean released;

    YouTubePlayer() {}

    /**
     * startSeconds is ignored, and listeners hear PLAYING at once inside this call. In the
     * library, state changes come later from its web player.
     */
    public void loadVideo(String videoId, float startSeconds) {
        each(l -> l.onVideoId(videoId));
        each(l -> l.onStateChange(PlayerConstants.PlayerState.PLAYING));
    }

    public void play() { each(l -> l.onStateChange(PlayerConstants.PlayerState.PLAYING)); }
    public void pause() { each(l -> l.onStateChange(PlayerConstants.PlayerState.PAUSED)); }
    public boolean addListener(YouTubePlayerListener listener) { return listeners.add(listener); }

    void each(Consumer<YouTubePlayerListener> call) {
        if (!released) new ArrayList<>(listeners).forEach(call);
    }
}
