package com.android.baselib.scaner.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class RxBarTool {

    private RxBarTool() {
    }

    /**
     * Dark status-bar icons on API 23 and up.
     *
     * @return 1 when set, 0 when the API level has no light status bar
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 1;
        }
        return 0;
    }
}
