// Stand-in for android-youtube-player 8.x: not served; its player needs YouTube's web service.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.ui;

public class PlayerUIController {
    private boolean fullscreenButton = true, liveVideoUI;

    public void showFullscreenButton(boolean show) { fullscreenButton = show; }
    public void enableLiveVideoUI(boolean enable) { liveVideoUI = enable; }
}
