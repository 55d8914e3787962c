/*
 * Shows MapFragment under a toolbar whose back icon finishes the activity.
 */
package cz.ixbevex.webcams.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import cz.ixbevex.webcams.fragments.MapFragment;
import cz.elromex.webcamviewer.app.R;

public class WebCamOnMapActivity extends BaseActivity {
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        toolbar.setTitle(R.string.show_on_map);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webcam_on_map);

        setupToolbar();

        // The fragment is added only when the layout has a fragmentContainer.
        if (findViewById(R.id.fragmentContainer) != null) {
            // When state is restored, the fragment manager has already added the MapFragment back,
            // so adding one again would stack a second copy.
            if (savedInstanceState != null) {
                return;
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(R.id.fragmentContainer, new MapFragment());
            fragmentTransaction.commit();
        }
    }
}
