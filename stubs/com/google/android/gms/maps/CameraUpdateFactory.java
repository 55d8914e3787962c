// Google Maps Android API stand-in (needs Play services, not servable): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng p, float zoom) { return new CameraUpdate(p, zoom); }
}
