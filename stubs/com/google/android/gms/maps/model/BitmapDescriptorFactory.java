// Google Maps Android API stand-in (needs Play services, not servable): marker colours from a hue.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210f;

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(Color.HSVToColor(new float[] {hue, 1, 1})); }
}
