/*
 * Opens the favourites database on a background thread, then asks MainActivity to reload its data
 * if that activity is still around.
 */
package cz.ixbevex.webcams.tasks;

import android.os.AsyncTask;

import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.database.FavoriteDatabase;

import java.lang.ref.WeakReference;

/**
 * Opens the database off the main thread (creating or upgrading it), then tells the activity.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so the task does not keep a destroyed activity in memory while the database
     * opens.
     */
    private final WeakReference<MainActivity> activityRef;
    private final FavoriteDatabase database;

    public StartupTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
        // The database is taken on the calling thread, so only the open itself happens in the
        // background.
        database = activity.getFavoriteDatabase();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The return value is discarded; the call is made only for its side effect of opening the
        // database.
        database.getWritableDatabase();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        MainActivity activity = activityRef.get();
        // Nothing happens when the activity has been collected or is finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.onDataChanged(true);
        }
    }
}
