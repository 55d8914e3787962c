// Google Maps Android API stand-in (needs Play services, not servable): keeps the UI flags only.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoom = true, toolbar = true, gestures = true, compass = true;

    public void setZoomControlsEnabled(boolean b) { zoom = b; }
    public boolean isZoomControlsEnabled() { return zoom; }
    public void setMapToolbarEnabled(boolean b) { toolbar = b; }
    public boolean isMapToolbarEnabled() { return toolbar; }
    public void setAllGesturesEnabled(boolean b) { gestures = b; }
    public boolean isAllGesturesEnabled() { return gestures; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public boolean isCompassEnabled() { return compass; }
}
