package cz.ixbevex.webcams.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.ixbevex.webcams.database.FavoriteDatabase;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.utils.ContextUtils;
import cz.ixbevex.webcams.utils.DatabaseProvider;
import cz.ixbevex.webcams.utils.DeviceUtils;
import cz.ixbevex.webcams.views.MapDetailBottomSheetView;
import cz.elromex.webcamviewer.app.R;

/**
 * The stored webcams that have coordinates as markers on a map. A marker tap shows the webcam in
 * the detail sheet; a tap elsewhere hides it. With a "webCam" extra the map starts on that webcam.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    private MapDetailBottomSheetView detailSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        detailSheet = view.findViewById(R.id.mapDetailBottomSheet);
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapContainer);
        if (map == null) {
            map = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.mapContainer, map).commit();
        }
        map.getMapAsync(this);
        return view;
    }

    private static boolean hasCoordinates(WebCam webCam) {
        return webCam.getLatitude() != 0 && webCam.getLongitude() != 0;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (getActivity() == null) {
            return;
        }
        DeviceUtils.setupMap(getActivity(), googleMap);
        FavoriteDatabase database = DatabaseProvider.getDatabase(getActivity());
        for (WebCam webCam : database.getAllWebCams("position")) {
            if (hasCoordinates(webCam)) {
                googleMap.addMarker(new MarkerOptions().position(new LatLng(webCam.getLatitude(), webCam.getLongitude()))
                        .icon(ContextUtils.getMarkerIcon()).title(webCam.getName())).setTag(webCam);
            }
        }
        database.close();
        googleMap.setOnMarkerClickListener(this::onMarkerClick);
        googleMap.setOnMapClickListener(latLng -> detailSheet.hide());
        WebCam webCam = (WebCam) getActivity().getIntent().getSerializableExtra("webCam");
        if (webCam != null && hasCoordinates(webCam)) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(webCam.getLatitude(), webCam.getLongitude()), 10));
            showDetail(webCam);
        }
    }

    private boolean onMarkerClick(Marker marker) {
        showDetail((WebCam) marker.getTag());
        return true;
    }

    private void showDetail(WebCam webCam) {
        detailSheet.setNewData(webCam);
        // The map can be ready before the sheet is attached and has its behavior; a posted action
        // runs once it is.
        detailSheet.post(detailSheet::collapse);
    }

    /**
     * Back closes an open sheet first.
     */
    public boolean closeDetail() {
        return detailSheet != null && detailSheet.closeIfOpen();
    }
}
