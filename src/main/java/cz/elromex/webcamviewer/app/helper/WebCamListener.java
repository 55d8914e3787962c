package cz.elromex.webcamviewer.app.helper;

import cz.ixbevex.webcams.model.WebCam;

/**
 * Listener interface for webcam add, edit and delete events.
 */
public interface WebCamListener {

    /**
     * Called when a webcam has been added.
     */
    void webCamAdded(WebCam webCam, long[] imgList, boolean refreshList);

    /**
     * Called when a webcam has been edited.
     */
    void webCamEdited(int position, WebCam webCam, long[] imgList);

    /**
     * Called when a webcam has been deleted.
     */
    void webCamDeleted(WebCam item, int position);
}
