package cz.ixbevex.webcams.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A webcam the user keeps: a still image or a live stream, with an optional preview image and
 * position. Type 0 is the user's own webcam.
 */
public class WebCam implements Serializable {
    private long id;
    private boolean isStream;
    private String name;
    private String tags;
    private String url;
    private String thumbUrl;
    private String providedBy;
    private double latitude;
    private double longitude;
    private Date date;
    private int type;
    private int status;

    public WebCam(boolean isStream, String name, String tags, String url, String thumbUrl,
                  double latitude, double longitude, Date date) {
        this.isStream = isStream;
        this.name = name;
        this.tags = tags;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isStream() {
        return isStream;
    }

    public void setIsStream(boolean isStream) {
        this.isStream = isStream;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getProvidedBy() {
        return providedBy;
    }

    public void setProvidedBy(String providedBy) {
        this.providedBy = providedBy;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The address of its image: a stream's preview image when it has one.
     */
    public String getImageUrl() {
        return isStream && thumbUrl != null && !thumbUrl.isEmpty() ? thumbUrl : url;
    }

    /**
     * The user's webcams carry no time zone, so their local time is the device's.
     */
    public Date getCurrentDateAndTime() {
        return new Date();
    }

    /**
     * The user's webcams carry no country, so there is no flag image.
     */
    public int getCountryFlagImage() {
        return 0;
    }
}
