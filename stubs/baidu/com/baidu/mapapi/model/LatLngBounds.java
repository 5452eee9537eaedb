/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.model;

/**
 * The rectangle around a set of points. The app never builds the rectangle, so the builder keeps
 * nothing.
 */
public class LatLngBounds {

    public static final class Builder {

        /** Widens the rectangle so it holds point; as nothing reads the rectangle, none is kept. */
        public Builder include(LatLng point) {
            return this;
        }
    }
}
