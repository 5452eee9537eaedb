package com.android.baselib.net2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply envelope {"state":..,"msg":..,"data":..}. data holds the "data" node as text: JSON for
 * an object or array, the plain value for a string or number.
 */
public class ResultBean {

    public int state;

    public String msg;

    public String data;

    /**
     * The whole response body.
     */
    public String json;

    /**
     * Parses data as a JSON array. Null when data is absent; an empty list when it cannot be parsed.
     */
    public <T> List<T> getListData(Class<T> clazz) {
        if (data == null) {
            return null;
        }
        try {
            List<T> list = JSON.parseArray(data, clazz);
            return list != null ? list : new ArrayList<T>();
        } catch (JSONException e) {
            return new ArrayList<T>();
        }
    }

    /**
     * Parses data as a JSON object; null when data is absent or cannot be parsed.
     */
    public <T> T getObjData(Class<T> clazz) {
        if (data == null) {
            return null;
        }
        try {
            return JSON.parseObject(data, clazz);
        } catch (JSONException e) {
            return null;
        }
    }
}
