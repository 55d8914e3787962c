/*
 * Shows a DetailFragment filling the whole window.
 */
package cz.ixbevex.webcams.widget.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cz.elromex.webcamviewer.app.R;

public class DetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_container);
        // The window is stretched to the full screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (findViewById(R.id.full_screen_container) != null) {
            // After recreation the fragment manager restores the existing fragment, so adding
            // another one would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.full_screen_container, new DetailFragment());
            transaction.commit();
        }
    }
}
