// Google Maps Android API stand-in (needs Play services, not servable): options of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private String title;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
    public MarkerOptions visible(boolean v) { visible = v; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isVisible() { return visible; }
}
