// Google Maps Android API stand-in (needs Play services, not servable): a marker colour (grey for a resource) and resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int color, resId;

    BitmapDescriptor(int color, int resId) { this.color = color; this.resId = resId; }
}
