// Google Maps Android API stand-in (needs Play services, not servable): markers, camera, listeners; its view draws the map and takes taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.*;
import android.view.*;
import com.google.android.gms.maps.model.*;
import java.util.*;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    private final Map<Marker, BitmapDescriptor> markers = new LinkedHashMap<>();
    private final UiSettings ui = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int type = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClick;
    private OnMarkerClickListener markerClick;
    private View surface;

    public void setMapType(int type) { this.type = type; redraw(); }
    public UiSettings getUiSettings() { return ui; }
    /**
     * Moves and redraws at once with no animation, unlike the Maps API, which animates the camera.
     */
    public void animateCamera(CameraUpdate u) { moveCamera(u); }
    public CameraPosition getCameraPosition() { return camera; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, this::redraw);
        markers.put(m, o.getIcon() != null ? o.getIcon() : BitmapDescriptorFactory.defaultMarker(0));
        redraw();
        return m;
    }

    public void moveCamera(CameraUpdate u) {
        camera = new CameraPosition(u.target, u.zoom);
        redraw();
    }

    private void redraw() { if (surface != null) surface.postInvalidate(); }

    View surface(Context c) { return surface = new Surface(c); }

    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp = getResources().getDisplayMetrics().density;
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX, downY;

        Surface(Context c) {
            super(c);
            setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            paint.setStrokeWidth(dp);
        }

        private double ppd() { return 256 * Math.pow(2, camera.zoom) / 360 * dp; }
        private float x(double lng) { return (float) (getWidth() / 2 + (lng - camera.target.longitude) * ppd()); }
        /**
         * Latitude maps to y linearly here, not by the Mercator projection Google Maps uses, so
         * points far from the equator sit off their real map spots.
         */
        private float y(double lat) { return (float) (getHeight() / 2 - (lat - camera.target.latitude) * ppd()); }

        @Override
        protected void onDraw(Canvas c) {
            boolean dark = type == MAP_TYPE_HYBRID;
            c.drawColor(dark ? 0xFF3A4A3F : 0xFFF2EAD8);
            paint.setColor(dark ? 0x40FFFFFF : 0x26000000);
            for (int g = -180; g <= 180; g += 10) {
                c.drawLine(x(g), 0, x(g), getHeight(), paint);
                if (g >= -90 && g <= 90) c.drawLine(0, y(g), getWidth(), y(g), paint);
            }
            for (Map.Entry<Marker, BitmapDescriptor> e : markers.entrySet()) {
                LatLng p = e.getKey().getPosition();
                paint.setColor(e.getValue().color);
                if (e.getKey().isVisible() && p != null) c.drawCircle(x(p.longitude), y(p.latitude), 8 * dp, paint);
            }
        }

        /**
         * Only taps are handled. Drags and pinches never pan or zoom this map, unlike the Maps API
         * with gestures on.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float tx = e.getX(), ty = e.getY();
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = tx;
                downY = ty;
            }
            if (e.getActionMasked() != MotionEvent.ACTION_UP || Math.hypot(tx - downX, ty - downY) > slop) return true;
            performClick();
            List<Marker> ms = new ArrayList<>(markers.keySet());
            Collections.reverse(ms);
            for (Marker m : ms) {
                LatLng p = m.getPosition();
                if (m.isVisible() && p != null && Math.hypot(tx - x(p.longitude), ty - y(p.latitude)) <= 24 * dp) {
                    // The listener's return value is ignored. The Maps API, on false, also centres
                    // the camera on the marker and opens its info window.
                    if (markerClick != null) markerClick.onMarkerClick(m);
                    return true;
                }
            }
            LatLng t = camera.target;
            if (mapClick != null) mapClick.onMapClick(new LatLng(t.latitude - (ty - getHeight() / 2) / ppd(), t.longitude + (tx - getWidth() / 2) / ppd()));
            return true;
        }
    }
}
