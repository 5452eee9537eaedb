package com.zh.tszj.popwindows;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * Base of the app's popup windows: keeps the activity that opened it.
 */
public class BasePopWindow extends PopupWindow {
    protected Activity activity;

    public BasePopWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }
}
