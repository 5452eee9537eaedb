package com.android.baselib.util;

import android.os.SystemClock;

/**
 * One double-tap guard for the whole app.
 */
public final class UButtonUtil {

    private static final long INTERVAL = 500;

    private static boolean clicked;
    private static long lastClick;

    private UButtonUtil() {
    }

    /**
     * True (drop the tap) when less than 500 ms passed since the last accepted tap. The first tap
     * always passes.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClick < INTERVAL) {
            return true;
        }
        clicked = true;
        lastClick = now;
        return false;
    }
}
