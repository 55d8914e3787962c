// Google Maps Android API stand-in (needs Play services, not servable): a marker; changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private final Runnable redraw;
    private final String title;
    private LatLng position;
    private boolean visible;
    private Object tag;

    public Marker(MarkerOptions o, Collection<Marker> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        title = o.getTitle();
        position = o.getPosition();
        visible = o.isVisible();
    }

    public void setPosition(LatLng p) { position = p; redraw.run(); }
    public LatLng getPosition() { return position; }
    public void setVisible(boolean v) { visible = v; redraw.run(); }
    public boolean isVisible() { return visible; }
    public void setTag(Object t) { tag = t; }
    public Object getTag() { return tag; }
    public String getTitle() { return title; }
    public void remove() { owner.remove(this); redraw.run(); }
}
