// Stand-in for android-youtube-player 8.x: not served; its player needs YouTube's web service.
package com.pierfrancescosoffritti.androidyoutubeplayer.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

/**
 * Only state and video id; the library's also tracks current second, duration.
 */
public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNKNOWN;
    private String videoId;

    @Override public void onStateChange(PlayerConstants.PlayerState state) { this.state = state; }
    @Override public void onVideoId(String videoId) { this.videoId = videoId; }
    public PlayerConstants.PlayerState getState() { return state; }
    public String getVideoId() { return videoId; }
}
