/*
 * Mutable serializable record that places one webcam, identified by a merged id and a type, at a
 * position inside a favorite group identified by favoriteId. It has a no-argument constructor and
 * setters for incremental filling, and a full constructor for building one in a single step.
 */
package cz.ixbevex.webcams.model;

import java.io.Serializable;

public class WebCamFavorite implements Serializable {

    private int favoriteId;
    private int positionInFavorite;

    private int webCamType;
    private long webCamMergedId;

    public WebCamFavorite() {
    }

    /**
     * The parameters come in the reverse order of the field declarations: webcam id first and
     * favoriteId last. Swapping the three int arguments compiles without error and silently stores
     * the wrong values.
     */
    public WebCamFavorite(long webCamMergedId,
                          int webCamType,
                          int positionInFavorite,
                          int favoriteId) {
        this.webCamMergedId = webCamMergedId;
        this.webCamType = webCamType;
        this.positionInFavorite = positionInFavorite;
        this.favoriteId = favoriteId;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public int getPositionInFavorite() {
        return positionInFavorite;
    }

    public long getWebCamMergedId() {
        return webCamMergedId;
    }

    public int getWebCamType() {
        return webCamType;
    }

    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setPositionInFavorite(int positionInFavorite) {
        this.positionInFavorite = positionInFavorite;
    }

    public void setWebCamMergedId(long webCamMergedId) {
        this.webCamMergedId = webCamMergedId;
    }

    public void setWebCamType(int webCamType) {
        this.webCamType = webCamType;
    }

}
