/* Stand-in for the Baidu location SDK: only the members this app calls. */
package com.baidu.location;

import android.location.Location;

/**
 * One location fix.
 */
public class BDLocation {

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** The accuracy radius in metres. */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** The heading in degrees clockwise from north. */
    public float getDirection() {
        return location.getBearing();
    }
}
