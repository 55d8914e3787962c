/*
 * Shows a single FullScreenFragment in a full-screen container and passes every user interaction
 * on the activity to registered listeners. On creation it applies the keep-screen-on preference to
 * the window. It adds the fragment only on a fresh start, because after recreation the fragment
 * manager restores it. Listeners register and unregister through the add/remove methods and are
 * called in registration order.
 */
package cz.ixbevex.webcams.fullscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cz.elromex.webcamviewer.app.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenActivity extends BaseFullScreenActivity {

  /**
   * A plain list, so adding the same listener twice makes it fire twice per interaction, and
   * remove drops one occurrence.
   */
  private final List<UserInteractionListener> interactionListeners = new ArrayList<>();

  /**
   * Reads "pref_screen_always_on" (default false) and clears the flag when it is off, so the
   * window always matches the current preference.
   */
  private void applyKeepScreenOn() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    boolean alwaysOn = preferences.getBoolean("pref_screen_always_on", false);
    if (alwaysOn) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  public void addInteractionListener(UserInteractionListener listener) {
    interactionListeners.add(listener);
  }

  public void removeInteractionListener(UserInteractionListener listener) {
    interactionListeners.remove(listener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.full_screen_container);

    applyKeepScreenOn();

    // Fragment setup is skipped when the layout has no container view.
    if (findViewById(R.id.full_screen_container) != null) {
      if (savedInstanceState == null) {
        FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.full_screen_container, new FullScreenFragment());
        fragmentTransaction.commit();
      }
    }
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();

    for (UserInteractionListener listener : interactionListeners) {
      listener.onInteraction();
    }
  }

  public interface UserInteractionListener {
    void onInteraction();
  }
}
