/* Stand-in for the Baidu location SDK: only the members this app calls. */
package com.baidu.location;

/**
 * How the client locates.
 */
public class LocationClientOption {

    boolean openGps;
    LocationMode locationMode;

    /** Whether GPS is used as well. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Fixes come as the platform reports them (WGS84 degrees); no coordinate conversion is done.
     */
    public void setCoorType(String coorType) {
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /** Fixes always carry the platform's bearing as their direction. */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public enum LocationMode {
        /** Locates through the network. */
        Battery_Saving
    }
}
