package com.zh.tszj.view.handygridview.utils;

/**
 * Object pools, for reusing views instead of creating new ones.
 */
public class Pools {

    /**
     * A pool of at most maxPoolSize objects, for use on one thread.
     */
    public static class SimplePool<T> {
        private final Object[] mPool;
        private int mPoolSize;

        public SimplePool(int maxPoolSize) {
            mPool = new Object[maxPoolSize];
        }

        /**
         * Takes an object out of the pool, or returns null when it is empty.
         */
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (mPoolSize == 0) {
                return null;
            }
            mPoolSize--;
            T instance = (T) mPool[mPoolSize];
            mPool[mPoolSize] = null;
            return instance;
        }

        /**
         * Puts an object back; returns false when the pool is full.
         */
        public boolean release(T instance) {
            if (mPoolSize == mPool.length) {
                return false;
            }
            mPool[mPoolSize] = instance;
            mPoolSize++;
            return true;
        }
    }
}
