/*
 * A fixed-capacity LIFO pool: release pushes an instance onto the end of the array, and acquire
 * pops the most recently released one. mPoolSize always counts the filled prefix of mPool.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import androidx.annotation.Nullable;

public class ObjectPool<T> {
    private final Object[] mPool;
    private int mPoolSize;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        mPool = new Object[maxPoolSize];
    }

    /**
     * A linear scan using equals, so two distinct but equal objects count as the same entry.
     */
    private boolean isInPool(T instance) {
        for (int i = 0; i < mPoolSize; i++) {
            if ((mPool[i] != null) && mPool[i].equals(instance)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public T acquire() {
        // Returns null when the pool is empty; the caller must then create a fresh instance.
        if (mPoolSize > 0) {
            final int lastPooledIndex = mPoolSize - 1;
            final T instance = (T) mPool[lastPooledIndex];
            mPool[lastPooledIndex] = null;
            mPoolSize--;
            return instance;
        }
        return null;
    }

    /**
     * Returns the backing array itself, with null slots beyond the current size.
     */
    public Object[] getPool() {
        return mPool;
    }

    public int getPoolLength() {
        return mPool.length;
    }

    public int getPoolSize() {
        return mPoolSize;
    }

    public boolean isPoolFull() {
        return getPoolSize() == getPoolLength();
    }

    public boolean release(T instance) {
        // Releasing an instance that is already stored throws. When the pool is full, the instance
        // is not kept and false is returned.
        if (isInPool(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (mPoolSize < mPool.length) {
            mPool[mPoolSize] = instance;
            mPoolSize++;
            return true;
        }
        return false;
    }
}
