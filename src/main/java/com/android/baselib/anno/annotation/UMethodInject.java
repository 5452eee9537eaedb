/*
 * Runtime method annotation listing control ids and parent ids, where parentId defaults to the
 * single element zero; type names a listener interface, View.OnClickListener unless set, and both
 * method-name strings default to empty.
 */
package com.android.baselib.anno.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UMethodInject {
    /**
     * 获取该控件id
     */
    int[] value();

    /**
     * 获取parentId
     */
    int[] parentId() default 0;

    /**
     * 获取type
     */
    Class<?> type() default View.OnClickListener.class;

    /**
     * 获取类中控件所调用的方法
     */
    String methodName() default "";

    /**
     * 获取所 回调接口中所调用的方法名
     */
    String interMethodName() default "";
}
