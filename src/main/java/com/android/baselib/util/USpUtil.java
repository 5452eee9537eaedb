package com.android.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * String values in the SharedPreferences file of the given name.
 */
public class USpUtil {

    private static final Map<String, USpUtil> INSTANCES = new HashMap<>();

    private final String name;

    private USpUtil(String name) {
        this.name = name;
    }

    public static synchronized USpUtil getInstance(String name) {
        USpUtil util = INSTANCES.get(name);
        if (util == null) {
            util = new USpUtil(name);
            INSTANCES.put(name, util);
        }
        return util;
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * "" when the key is missing.
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * Looked up on each call, so it always belongs to the running application.
     */
    private SharedPreferences prefs() {
        return UAppUtil.appContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
