/*
 * Checks strings for emptiness and reads string resources through the application context.
 */
package com.android.baselib.util;

public final class UStringUtil {

    private UStringUtil() {
    }

    /**
     * True for null or "" (no trimming).
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getString(int resId) {
        // Resolved against the application's resources, so it follows the application's
        // configuration, not an activity's.
        return UAppUtil.appContext().getString(resId);
    }
}
