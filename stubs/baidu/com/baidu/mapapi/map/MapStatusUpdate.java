/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change of the map status: a new centre, a zoom level, or a zoom step.
 */
public final class MapStatusUpdate {

    private final LatLng target;
    private final Float zoomTo;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, Float zoomTo, float zoomBy) {
        this.target = target;
        this.zoomTo = zoomTo;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus status) {
        LatLng newTarget = target != null ? target : status.target;
        float newZoom = zoomTo != null ? zoomTo : status.zoom + zoomBy;
        return new MapStatus(newTarget, newZoom);
    }
}
