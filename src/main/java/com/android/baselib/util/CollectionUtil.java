package com.android.baselib.util;

import java.util.ArrayList;
import java.util.Arrays;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * A mutable copy of the array; empty for null.
     */
    public static <T> ArrayList<T> toArrayList(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }
}
