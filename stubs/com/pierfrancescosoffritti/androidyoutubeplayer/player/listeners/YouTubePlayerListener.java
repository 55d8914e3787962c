// Stand-in for android-youtube-player 8.x: not served; its player needs YouTube's web service.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public interface YouTubePlayerListener {
    void onReady();
    void onStateChange(PlayerConstants.PlayerState state);
    void onVideoId(String videoId);
}
