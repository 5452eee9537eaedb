/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * The map's state: status (centre and zoom), the user's location and the status listener.
 * Status changes are reported to the status listener after the call returns, on the main thread.
 * No map is drawn: markers show as plain spots on the map view, a tap on one goes to the marker
 * listener, a tap on the map view elsewhere to the map click listener (at the map's centre).
 */
public class BaiduMap {

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Starts over the centre of Beijing. */
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled;
    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
        mapView.setOnClickListener(v -> {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(mapStatus.target);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update.applyTo(mapStatus));
    }

    /** Same as setMapStatus: there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update.applyTo(mapStatus));
    }

    private void changeStatus(MapStatus status) {
        mapStatus = status;
        mainHandler.post(() -> {
            OnMapStatusChangeListener listener = mapStatusChangeListener;
            if (listener != null) {
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * In FOLLOWING mode the map centre moves to each new location.
     */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled && locationConfiguration != null
                && locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            changeStatus(new MapStatus(new LatLng(data.latitude, data.longitude), mapStatus.zoom));
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    /** A marker is shown as a spot (on the main thread); other overlays are not drawn. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        if (overlay instanceof Marker) {
            Marker marker = (Marker) overlay;
            marker.spot = mapView.showMarker(marker.getPosition(), mapStatus, v -> {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            });
        }
        return overlay;
    }

    public void addOverlays(List<OverlayOptions> options) {
        for (OverlayOptions option : options) {
            addOverlay(option);
        }
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mapView.showInfoWindow(infoWindow.view);
    }

    public interface OnMarkerClickListener {
        /** Return true when the click is consumed. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        /** Return true when the click is consumed. */
        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /**
         * @param reason what started the change
         */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
