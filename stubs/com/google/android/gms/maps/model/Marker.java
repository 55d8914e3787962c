// Google Maps Android API stand-in (needs Play services, not servable): a marker; changes redraw the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable redraw;
    private LatLng position;
    private boolean visible;
    private Object tag;

    public Marker(MarkerOptions o, Runnable redraw) {
        this.redraw = redraw;
        position = o.getPosition();
        visible = o.isVisible();
    }

    public void setPosition(LatLng p) { position = p; redraw.run(); }
    public LatLng getPosition() { return position; }
    public void setVisible(boolean v) { visible = v; redraw.run(); }
    public boolean isVisible() { return visible; }
    public void setTag(Object t) { tag = t; }
    public Object getTag() { return tag; }
}
