/*
 * Calls a method by name through reflection, searching the object's class and then each superclass
 * until one declares a matching signature. It returns null for a null object, an empty name, no
 * match or a failed call.
 */
package com.zh.tszj.view.handygridview.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object invokeMethod(Object object, String name,
            Object[] args, Class<?>[] argTypes) {
        if(object == null || TextUtils.isEmpty(name)) return null;
        Method method = null;
        Class<?> objClass = object.getClass();

        while (objClass != Object.class) {
            try {
                method = objClass.getDeclaredMethod(name, argTypes);
                break;
            } catch (Exception e) {
                // The lookup failed at this level, so climb one superclass; the loop stops before
                // reaching Object.
                objClass = objClass.getSuperclass();
            }
        }

        if (method != null) {
            method.setAccessible(true); // 对private进行操作

            try {
                return method.invoke(object, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
