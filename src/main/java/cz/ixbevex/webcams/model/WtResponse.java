package cz.ixbevex.webcams.model;

import b.c.b.v.c_2;

import java.io.Serializable;

public class WtResponse implements Serializable {

    @c_2 ("status")
    public String status;

    @c_2 ("webcam")
    public WtWebcam webcam;

    class WtWebcam {
        @c_2 ("daylight_original_url")
        public String daylightOriginalUrl;
    }

    /**
     * Returns an empty string when there is no webcam object, but a null url inside one is still
     * returned as null.
     */
    public String getDaylightUrl() {
        return (webcam != null) ? webcam.daylightOriginalUrl : "";
    }
}
