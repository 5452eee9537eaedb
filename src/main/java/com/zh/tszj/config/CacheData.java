/*
 * Keeps app-wide state in three places: an in-memory attribute map, a user.db preference store
 * holding the token and the user as JSON, and mapData.db holding a map as JSON. saveUser also
 * writes the user through DatabaseUtils, so the helper must be initialised before it runs. Login
 * state depends only on the token.
 */
package com.zh.tszj.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.baselib.util.USpUtil;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.db.DatabaseUtils;

import java.util.HashMap;
import java.util.Map;

public class CacheData {
    public static Map<String, String> mapData = new HashMap<>();

    private static Map<String, Object> attribute = new HashMap<>();

    public static void setAttribute(String key, Object object) {
        if (attribute.get(key) == null) {
            attribute.put(key, object);
        } else {
            attribute.remove(key);
            attribute.put(key, object);
        }
    }

    /**
     * Returns defaultValue both when the key is absent and when it maps to null.
     */
    public static Object getAttribute(String key, Object defaultValue) {
        Object object = attribute.get(key);
        if (object != null) {
            return object;
        }
        return defaultValue;
    }

    /**
     * token
     */
    public static void setToken(String token) {
        USpUtil.getInstance("user.db").put("token", token);
    }

    public static String getToken() {
        return USpUtil.getInstance("user.db").getString("token");
    }

    /**
     * userCache
     */
    public static void saveUser(UserInfo userCache) {
        DatabaseUtils.getHelper().save(userCache);
        USpUtil.getInstance("user.db").put("userInfo", JSON.toJSONString(userCache));
    }

    /**
     * Reads only the JSON copy in preferences, never the database row, and falls back to a blank
     * UserInfo when parsing yields null.
     */
    public static UserInfo getUser() {
        String userInfo = USpUtil.getInstance("user.db").getString("userInfo");
        UserInfo userCache = JSON.parseObject(userInfo, UserInfo.class);
        if (userCache == null) {
            userCache = new UserInfo();
        }
        return userCache;
    }

    /**
     * mapData
     */
    public static void saveMapData(Map<String, String> data) {
        USpUtil.getInstance("mapData.db").put("MapResult", JSON.toJSONString(data));
    }

    public static String getMapData() {
        return USpUtil.getInstance("mapData.db").getString("MapResult");
    }


    public static boolean getIsLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * The empty token makes getIsLogin false; a blank UserInfo overwrites the preferences copy and
     * is saved as a separate database row.
     */
    public static void clearData() {
        setToken("");
        saveUser(new UserInfo());
    }
}
