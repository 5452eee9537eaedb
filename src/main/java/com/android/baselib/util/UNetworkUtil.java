/*
 * Reports whether the device has a connected active network, using the application context.
 */
package com.android.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class UNetworkUtil {

    private UNetworkUtil() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) UAppUtil.appContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, or with no active network, the result is false.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
