/*
 * Plays a YouTube URL in full screen using a YouTube player view. onCreate reads the "url" extra.
 * If both the URL and the view exist, it hides the fullscreen button, turns on the live-video UI
 * and initializes the player with a YTPlayerListener; otherwise it shows an error toast and
 * finishes. Full-screen mode is reapplied whenever the window gains focus, and the view is
 * released in onDestroy. Pause and resume act only when the player field is set, and resume plays
 * unless the tracker already reports PLAYING.
 */
package cz.ixbevex.webcams.fullscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

import cz.ixbevex.webcams.helpers.FullScreenHelper;
import cz.elromex.webcamviewer.app.R;

public class YTFullScreenActivity extends AppCompatActivity {

  /**
   * onPause and onResume skip their work while this is null.
   */
  YouTubePlayer player;
  final YouTubePlayerTracker playerTracker = new YouTubePlayerTracker();
  private YouTubePlayerView playerView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.yt_full_screen_layout);

    Bundle b = getIntent().getExtras();
    // Defaults to an empty string when missing, which the isEmpty check below turns into the error
    // path.
    String url = b.getString("url", "");

    playerView = findViewById(R.id.youtubePlayerView);
    if (playerView != null && !TextUtils.isEmpty(url)) {
      playerView.getPlayerUIController().showFullscreenButton(false);
      playerView.getPlayerUIController().enableLiveVideoUI(true);
      playerView.initialize(youTubePlayer -> youTubePlayer.addListener(new YTPlayerListener(this, youTubePlayer, url)), true);
    } else {
      Toast.makeText(YTFullScreenActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied on every focus gain, so full-screen mode comes back after the window regains
    // focus.
    if (hasFocus) {
      FullScreenHelper.enterFullScreen(this);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (playerView != null) playerView.release();
  }

  @Override protected void onPause() {
    super.onPause();
    if (player != null) {
      player.pause();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (player != null
        && playerTracker.getState() != PlayerConstants.PlayerState.PLAYING) {
      player.play();
    }
  }
}
