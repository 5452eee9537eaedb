/*
 * Compares the running Android API level against a given minimum, inclusive.
 */
package com.zh.tszj.view.handygridview.utils;

import android.os.Build;

public class SdkVerUtils {

    public static boolean isAboveVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean isAbove19() {
        return isAboveVersion(19);
    }
}
