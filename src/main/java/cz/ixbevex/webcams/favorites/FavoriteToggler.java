package cz.ixbevex.webcams.favorites;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.ixbevex.webcams.activities.BaseActivity;
import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.fullscreen.FullScreenActivity;
import cz.ixbevex.webcams.fullscreen.LiveStreamActivity;
import cz.ixbevex.webcams.fullscreen.YTFullScreenActivity;
import cz.ixbevex.webcams.model.FavoriteCategory;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.model.WebCamFavorite;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.elromex.webcamviewer.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds webcams to and removes them from the favourite categories, and opens a webcam in its viewer.
 */
public class FavoriteToggler {
    private final FavoriteListener listener;

    public FavoriteToggler(FavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the webcam to the default category, or removes it when it is there.
     */
    public void toggleFavorite(Activity activity, WebCam webCam) {
        FavoriteDatabase database = DatabaseProvider.getDatabase(activity);
        boolean added = true;
        for (WebCamFavorite favorite : database.getFavorites(webCam.getId())) {
            added &= favorite.getFavoriteId() != FavoriteDatabase.DEFAULT_CATEGORY;
        }
        if (added) {
            database.addFavorite(webCam, FavoriteDatabase.DEFAULT_CATEGORY);
        } else {
            database.removeFavorite(webCam.getId(), FavoriteDatabase.DEFAULT_CATEGORY);
        }
        ArrayList<WebCamFavorite> favorites = database.getFavorites(webCam.getId());
        database.close();
        listener.onFavoriteChanged(-1, webCam, favorites, added);
    }

    /**
     * Lets the user tick the categories the webcam belongs to.
     */
    public void showFavoriteDialog(Activity activity, WebCam webCam) {
        FavoriteDatabase database = DatabaseProvider.getDatabase(activity);
        final List<FavoriteCategory> categories = database.getCategories(true);
        List<Integer> linked = new ArrayList<>();
        for (WebCamFavorite favorite : database.getFavorites(webCam.getId())) {
            linked.add(favorite.getFavoriteId());
        }
        database.close();
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            if (linked.contains(categories.get(i).getId())) {
                ticked.add(i);
            }
        }
        new MaterialDialog.Builder(activity).title(R.string.favorites).items(categories)
                .itemsCallbackMultiChoice(ticked.toArray(new Integer[0]), (dialog, which, text) -> {
                    List<Integer> ids = new ArrayList<>();
                    for (Integer index : which) {
                        ids.add(categories.get(index).getId());
                    }
                    FavoriteDatabase db = DatabaseProvider.getDatabase(activity);
                    db.setFavorites(webCam, ids);
                    ArrayList<WebCamFavorite> favorites = db.getFavorites(webCam.getId());
                    db.close();
                    listener.onFavoriteChanged(-1, webCam, favorites, !favorites.isEmpty());
                    listener.onFavoriteLoadFinished(true);
                    return true;
                }).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).show();
    }

    /**
     * A YouTube address opens the YouTube player, a stream the live stream player (its failure
     * comes back as request 222), a still image the full-screen viewer.
     */
    public void openWebCam(Activity activity, WebCam webCam) {
        String url = webCam.getUrl() == null ? "" : webCam.getUrl();
        if (url.contains("youtube.com/") || url.contains("youtu.be/")) {
            activity.startActivity(new Intent(activity, YTFullScreenActivity.class).putExtra("url", url));
        } else if (webCam.isStream()) {
            activity.startActivityForResult(new Intent(activity, LiveStreamActivity.class).putExtra("webCam", webCam),
                    BaseActivity.STREAM_REQUEST);
        } else {
            activity.startActivity(new Intent(activity, FullScreenActivity.class).putExtra("webCam", webCam));
        }
    }
}
