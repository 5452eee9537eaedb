/*
 * Converts density-independent pixels to pixels using the system display metrics.
 */
package com.android.baselib.util;

import android.content.res.Resources;

public final class UScreenUtil {

    private UScreenUtil() {
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 1 dp at density
        // 2.75 gives 3.25, which becomes 3.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
