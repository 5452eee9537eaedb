/*
 * Holds one process-wide MyOpenHelper that callers such as CacheData reach through getHelper; an
 * init method must run first, or getHelper returns null.
 */
package com.zh.tszj.db;

import android.content.Context;

public class DatabaseUtils {

    public static final String CACHE = "cache.db";
    public static final String DATA = "data.db";
    private static MyOpenHelper mHelper;

    private DatabaseUtils() {

    }

    public static void initHelper(Context context, String name) {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, name);
        }
    }

    /**
     * Always replaces the shared helper, for example to open a different database file.
     */
    public static void initNewHelper(Context context, String name) {
        mHelper = new MyOpenHelper(context, name);
    }

    public static MyOpenHelper getHelper() {
        if (mHelper == null) {
            new RuntimeException("MyOpenHelper is null,No init it");
        }
        return mHelper;
    }
}
