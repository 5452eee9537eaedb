/*
 * Draws items on a Baidu map and groups those that share a grid cell sized for the present zoom.
 * cluster() removes the old markers, buckets the items into cells and adds one marker per cell.
 * The markers map records whether each marker stands for one item or a StaticCluster, and
 * onMarkerClick uses it to choose the listener. Status events are passed on as they come, and a
 * finished change with a new zoom calls cluster() again. addItems and clearItems change nothing on
 * the map until cluster() is called.
 */
package com.zh.tszj.activity.shop.map.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.map.OnMapStatusChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts items on the map, gathering those that fall in one grid cell at the present zoom into a
 * cluster marker. It is the map's marker-click and status listener: a marker tap goes to the
 * item or cluster listener, a status change is handed on and a new zoom clusters again.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener {

    private final BaiduMap map;
    /**
     * Items to draw. They take effect only at the next cluster() call.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * Maps each marker on the map to the item it stands for or to its StaticCluster. onMarkerClick
     * tells the two apart by type.
     */
    private final Map<Marker, Object> markers = new HashMap<>();
    private OnMapStatusChangeListener statusListener;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterClickListener<T> clusterClickListener;
    /**
     * The zoom used for the grid until the first finished status change reports a different one.
     */
    private float zoom = 14;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
    }

    public void setMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> add) {
        items.addAll(add);
    }

    /** Replaces the markers on the map by those of the present items and zoom. */
    public void cluster() {
        // Takes the previous markers off the map before the map entry is cleared, so no marker
        // stays on the map without an entry here.
        for (Overlay marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        // A cell is about 100 px at 256 px per tile: 360° / 2^zoom per tile.
        double cell = 360 / Math.pow(2, zoom) * 100 / 256;
        // A LinkedHashMap keeps cells in the order of their first item, so markers are added in
        // item order.
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            // Cells come from a fixed grid, not from distance. At zoom 10, longitudes 116.33 and
            // 116.40 both floor to 847 and share a cell, while 116.30 floors to 846 and lands in
            // the next cell despite being closer to 116.33.
            String key = Math.floor(p.latitude / cell) + "," + Math.floor(p.longitude / cell);
            StaticCluster<T> c = cells.get(key);
            if (c == null) {
                cells.put(key, c = new StaticCluster<>());
            }
            c.items.add(item);
        }
        for (StaticCluster<T> c : cells.values()) {
            // A one-item cell shows the item's own icon and maps the marker to the item itself, so
            // a tap reaches the item listener and not the cluster listener.
            boolean single = c.items.size() == 1;
            MarkerOptions options = new MarkerOptions().position(c.getPosition()).icon(single
                    ? c.items.get(0).getBitmapDescriptor() : BitmapDescriptorFactory.fromResource(R.mipmap.ic_oppcity_location));
            markers.put((Marker) map.addOverlay(options), single ? c.items.get(0) : c);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onMarkerClick(Marker marker) {
        Object target = markers.get(marker);
        if (target instanceof StaticCluster) {
            // Returns false when no listener is set, leaving the tap to the map's default
            // handling.
            return clusterClickListener != null && clusterClickListener.onClusterClick((Cluster<T>) target);
        }
        // A marker that is not in the map, such as one added by other code, is not handled and
        // returns false.
        return target != null && itemClickListener != null && itemClickListener.onClusterItemClick((T) target);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status, reason);
        }
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
        // Only a zoom change re-clusters. A pan keeps the same zoom and grid, so every item
        // already has its marker.
        if (status.zoom != zoom) {
            zoom = status.zoom;
            cluster();
        }
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    /** The items of one cell, at their mean position. */
    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            // The mean of the item positions. Every cell gets its first item when it is created,
            // so the division never sees 0 here.
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }
    }
}
