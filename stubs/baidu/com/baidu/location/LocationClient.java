/* Stand-in for the Baidu location SDK: only the members this app calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers location fixes from the platform LocationManager to the registered listeners on the
 * main thread, from start() to stop(). The network provider is used in Battery_Saving mode, GPS
 * when the option opens it. Without the location permission no fix arrives.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode == LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        List<String> available = locationManager.getAllProviders();
        try {
            for (String provider : providers) {
                if (available.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, platformListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
    }

    public void stop() {
        locationManager.removeUpdates(platformListener);
    }
}
