/*
 * Reads a webcam status response through Gson and exposes the daylight image URL of the nested
 * webcam object.
 */
package cz.ixbevex.webcams.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WtResponse implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("webcam")
    public WtWebcam webcam;

    class WtWebcam {
        @SerializedName("daylight_original_url")
        public String daylightOriginalUrl;
    }

    /**
     * Returns an empty string instead of null when the response has no webcam object.
     */
    public String getDaylightUrl() {
        return (webcam != null) ? webcam.daylightOriginalUrl : "";
    }
}
