package cz.ixbevex.webcams.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import cz.ixbevex.webcams.activities.MainActivity;

/**
 * Clears Glide's disk cache, which must be done off the main thread.
 */
public class CleanupTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public CleanupTask(MainActivity activity) {
        context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Glide.get(context).clearDiskCache();
        return null;
    }
}
