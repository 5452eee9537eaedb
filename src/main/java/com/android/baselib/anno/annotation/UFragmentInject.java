package com.android.baselib.anno.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fragment中的属性注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UFragmentInject {
    /**
     * 获取从父节点中的loadView
     */
    int parentId() default 0 ;

    /**
     * 获取view的id
     */
    int value();
}
