// Google Maps Android API stand-in (needs Play services, not servable): keeps the UI flags only.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoom = true, toolbar = true, gestures = true;

    public void setZoomControlsEnabled(boolean b) { zoom = b; }
    public void setMapToolbarEnabled(boolean b) { toolbar = b; }
    public void setAllGesturesEnabled(boolean b) { gestures = b; }
}
