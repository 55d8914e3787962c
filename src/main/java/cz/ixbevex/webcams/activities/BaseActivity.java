package cz.ixbevex.webcams.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.fragments.MapFragment;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.elromex.webcamviewer.app.R;

/**
 * Base of the screens that show webcams: applies the edit form's result to the database, and Back
 * closes the map's detail sheet before it leaves.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int EDIT_REQUEST = 333;
    public static final int STREAM_REQUEST = 222;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != EDIT_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        WebCam webCam = (WebCam) data.getSerializableExtra("webCam");
        FavoriteDatabase database = DatabaseProvider.getDatabase(this);
        // resultAction 0 saves the edits, 1 deletes the webcam.
        if (data.getIntExtra("resultAction", 0) == 1) {
            database.deleteWebCam(webCam.getId());
        } else {
            database.updateWebCam(webCam);
        }
        database.close();
    }

    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (content instanceof MapFragment && ((MapFragment) content).closeDetail()) {
            return;
        }
        super.onBackPressed();
    }
}
