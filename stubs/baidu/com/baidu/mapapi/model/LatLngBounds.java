/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.model;

/**
 * The rectangle around a set of points.
 */
public class LatLngBounds {

    public static final class Builder {
        private double minLatitude = Double.MAX_VALUE;
        private double maxLatitude = -Double.MAX_VALUE;
        private double minLongitude = Double.MAX_VALUE;
        private double maxLongitude = -Double.MAX_VALUE;

        /** Widens the rectangle so it holds point. */
        public Builder include(LatLng point) {
            minLatitude = Math.min(minLatitude, point.latitude);
            maxLatitude = Math.max(maxLatitude, point.latitude);
            minLongitude = Math.min(minLongitude, point.longitude);
            maxLongitude = Math.max(maxLongitude, point.longitude);
            return this;
        }
    }
}
