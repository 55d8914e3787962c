package cz.elromex.webcamviewer.app.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.elromex.webcamviewer.app.R;
import cz.ixbevex.webcams.widget.detail.DetailFragment;

/**
 * An activity representing a single Webcam view.
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_container);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (Entails the fragment being re-created at a later time).
        if (findViewById(R.id.full_screen_container) != null && savedInstanceState == null) {
            // Runs only for a fresh start, so a re-created activity does not get a second
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_container, new DetailFragment())
                    .commit();
        }
    }
}
