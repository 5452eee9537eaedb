/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * How the map shows the user's location.
 */
public class MyLocationConfiguration {

    final LocationMode locationMode;

    /**
     * The direction flag and the icon only affect drawing, which the stand-in map does not do.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
    }

    public enum LocationMode {
        /** The map centre follows each new location. */
        FOLLOWING
    }
}
