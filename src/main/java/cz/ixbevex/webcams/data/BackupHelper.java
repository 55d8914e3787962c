package cz.ixbevex.webcams.data;

import android.os.Environment;

import cz.ixbevex.webcams.activities.MainActivity;
import cz.ixbevex.webcams.database.FavoriteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's database to a backup file in external storage and back. The activity's database
 * is closed first, so the file holds everything written.
 */
public class BackupHelper {
    private final MainActivity activity;

    public BackupHelper(MainActivity activity) {
        this.activity = activity;
    }

    public File getBackupFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "WebCams"), "webcams_backup.db");
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
    }

    public File backup() throws IOException {
        activity.getFavoriteDatabase().close();
        File backup = getBackupFile();
        copy(activity.getDatabasePath(FavoriteDatabase.NAME), backup);
        return backup;
    }

    /**
     * The journal of the replaced database is dropped.
     */
    public void restore() throws IOException {
        activity.getFavoriteDatabase().close();
        File database = activity.getDatabasePath(FavoriteDatabase.NAME);
        copy(getBackupFile(), database);
        new File(database.getPath() + "-journal").delete();
        new File(database.getPath() + "-wal").delete();
        new File(database.getPath() + "-shm").delete();
    }
}
