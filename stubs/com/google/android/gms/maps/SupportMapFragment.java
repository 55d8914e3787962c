// Google Maps Android API stand-in (needs Play services, not servable): a Fragment showing a plain map; callbacks on the main thread.
package com.google.android.gms.maps;

import android.os.*;
import android.support.v4.app.Fragment;
import android.view.*;
import java.util.*;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    public void getMapAsync(OnMapReadyCallback c) {
        if (getView() == null) pending.add(c);
        else handler.post(() -> c.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = map.surface(inflater.getContext());
        for (OnMapReadyCallback c : pending) handler.post(() -> c.onMapReady(map));
        pending.clear();
        return v;
    }
}
