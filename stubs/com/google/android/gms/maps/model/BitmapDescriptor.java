// Google Maps Android API stand-in (needs Play services, not servable): a marker colour.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int color;

    BitmapDescriptor(int color) { this.color = color; }
}
