/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on the map.
 */
public class Marker extends Overlay {

    private final LatLng position;
    private final Bundle extraInfo;
    /** Its spot on the map view. */
    View spot;

    Marker(LatLng position, Bundle extraInfo) {
        this.position = position;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    @Override
    public void remove() {
        if (spot != null && spot.getParent() != null) {
            ((ViewGroup) spot.getParent()).removeView(spot);
        }
    }
}
