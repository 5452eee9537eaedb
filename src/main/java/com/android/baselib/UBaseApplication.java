/*
 * Publishes app-wide state at startup: onCreate stores a main-thread Handler and this instance in
 * static fields, starts Bugly crash reporting, and caches default display metrics that the width
 * and height getters read.
 */
package com.android.baselib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.bugly.Bugly;

public class UBaseApplication extends Application {

    private static Handler mHandler;

    private static UBaseApplication mApplication;

    private DisplayMetrics dm = new DisplayMetrics();

    private WindowManager windowManager ;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, since onCreate runs on the main thread.
        mHandler = new Handler();
        mApplication = this;
        initBugly();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Filled only once, so the getters keep returning startup sizes.
        windowManager.getDefaultDisplay().getMetrics(dm);
    }

    /**
     * 初始化Bugly
     */
    private void initBugly() {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static UBaseApplication getApplication() {
        return mApplication;
    }

    public int getWindowWidth() {
        return dm.widthPixels ;
    }

    public int getWindowHeight() {
        return dm.heightPixels ;
    }
}
