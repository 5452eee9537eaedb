/*
 * Runtime-retained field annotation giving a view id in value, plus an optional parent id that
 * defaults to zero, readable through reflection.
 */
package com.android.baselib.anno.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UViewInject {
    /**
     * 获取view的id
     */
    int value();

    /**
     * 获取从父节点中的loadView
     */
    int parentId() default 0 ;
}
