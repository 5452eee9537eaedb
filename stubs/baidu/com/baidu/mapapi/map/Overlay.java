/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * Something on the map.
 */
public class Overlay {

    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    /** Takes this overlay off the map. */
    public void remove() {
        map.removeOverlay(this);
    }
}
