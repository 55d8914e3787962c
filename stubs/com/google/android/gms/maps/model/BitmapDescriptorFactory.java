// Google Maps Android API stand-in (needs Play services, not servable): marker looks from a hue or a resource.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f, HUE_ORANGE = 30f, HUE_YELLOW = 60f, HUE_GREEN = 120f,
            HUE_AZURE = 210f, HUE_BLUE = 240f;

    public static BitmapDescriptor defaultMarker() { return defaultMarker(HUE_RED); }
    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(Color.HSVToColor(new float[] {hue, 1, 1}), 0); }
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(Color.GRAY, resId); }
}
