/*
 * Runtime-retained annotation for a class, carrying a single int resource id that reflection can
 * read at run time.
 */
package com.android.baselib.anno.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ULayoutInject {
    /**
     * 获取view的id
     */
    int value();
}
