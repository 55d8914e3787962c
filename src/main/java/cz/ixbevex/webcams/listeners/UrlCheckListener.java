package cz.ixbevex.webcams.listeners;

public interface UrlCheckListener {
    /**
     * Status: 0 image link, 1 not an image, 2 invalid URL, 3 no network, 4 other error.
     */
    void onUrlChecked(String url, int status);
}
