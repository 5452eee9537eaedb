/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * The map's state: status (centre and zoom), the user's location and the status listener.
 * Nothing is drawn. Status changes are reported to the status listener after the call returns,
 * on the main thread. There is no map to tap, so the click listeners are never called.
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

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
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

    /** There is no map to tap, so the listener is not kept. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    /** There is no map to tap, so the listener is not kept. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.createOverlay();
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
