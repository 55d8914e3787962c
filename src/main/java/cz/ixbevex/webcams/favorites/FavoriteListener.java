package cz.ixbevex.webcams.favorites;

import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.model.WebCamFavorite;

import java.util.ArrayList;

public interface FavoriteListener {
    void onFavoriteChanged(int position, WebCam webCam, ArrayList<WebCamFavorite> favorites, boolean added);

    void onFavoriteLoadFinished(boolean wasDataUpdated);
}
