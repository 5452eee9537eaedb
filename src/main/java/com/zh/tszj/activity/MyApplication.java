package com.zh.tszj.activity;

import com.android.baselib.UBaseApplication;
import com.zh.tszj.db.DatabaseUtils;

/**
 * The application: the base library's start-up, then the local database, so that every entry
 * path (not only the splash) can save the user and the caches.
 */
public class MyApplication extends UBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseUtils.initNewHelper(this, DatabaseUtils.DATA);
    }
}
