/*
 * Static helpers for the storage permission check, creating favourite categories on first run and
 * creating database helpers.
 */
package cz.ixbevex.webcams.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.PagerTabBase;
import cz.ixbevex.webcams.model.TypeList;
import cz.elromex.webcamviewer.app.R;

public final class DatabaseProvider {
    private DatabaseProvider() {
    }

    public static boolean hasStoragePermission(Context context) {
        // True only when WRITE_EXTERNAL_STORAGE has been granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates the three default favourite categories of TypeList; existing ones are kept.
     */
    public static void setupFirstRun(FavoriteDatabase database) {
        String title = database.getContext().getString(R.string.favorites);
        int number = 1;
        for (PagerTabBase tab : new TypeList().getTypeListWithFavoriteCategories()) {
            // The first category uses the plain title, and later ones add their number, giving for
            // example Favorites, Favorites 2 and Favorites 3.
            database.insertCategory(tab.getTypeId(), number == 1 ? title : title + " " + number);
            number++;
        }
    }

    /**
     * A new helper each time; the caller closes it after use.
     */
    public static FavoriteDatabase getDatabase(Context context) {
        return new FavoriteDatabase(context);
    }
}
