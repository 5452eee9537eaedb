/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A view shown on the map above a point. The stand-in map has no projection, so the view is
 * shown in the middle of the map view.
 */
public class InfoWindow {

    final View view;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
    }
}
