/*
 * Bounded object pools backed by a fixed array used as a stack: release pushes on top and acquire
 * pops the most recently released object. SimplePool has no locking. SynchronizedPool wraps both
 * operations in one private lock so several threads can share a pool.
 */
package com.ximalaya.ting.android.adsdk.view.pager;

/**
 * 通用对象池的封装，模拟安卓的SimplePool的处理
 */
public final class ObjectPool {

    private ObjectPool() {
    }

    public interface Pool<T> {

        T acquire();

        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {
        /**
         * Slots 0..size-1 hold the pooled objects in release order.
         */
        final Object[] items;
        int size;

        /**
         * Creates a new instance.
         *
         * @param maxPoolSize The max pool size.
         */
        public SimplePool(int maxPoolSize) {
            // A zero or negative size is rejected at construction.
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size" + " must be > 0");
            }
            items = new Object[maxPoolSize];
        }

        /**
         * Compares by identity, not equals, and only over the filled slots.
         */
        private boolean contains(T instance) {
            for (int i = 0; i < size; i++) {
                if (items[i] == instance) {
                    return true;
                }
            }
            return false;
        }

        private int getSize() {
            return size;
        }

        private int getCapacity() {
            return items.length;
        }

        private boolean isFull() {
            return size == items.length;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            // Returns null when empty, so callers must be ready to create a new object.
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                @SuppressWarnings("unchecked") T instance = (T) items[lastPooledIndex];
                // The slot is cleared so the pool stops referencing an object it has handed out.
                items[lastPooledIndex] = null;
                size--;
                return instance;
            }
            return null;
        }

        private Object[] getItems() {
            return items;
        }

        @Override
        public boolean release(T instance) {
            // Releasing an object already in the pool throws IllegalStateException; a null
            // instance counts as pooled if a null was released before.
            if (contains(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            // When full, the object is not kept and false is returned; a pool of 5 holding 5
            // rejects a sixth.
            if (size < items.length) {
                items[size] = instance;
                size++;
                return true;
            }
            return false;
        }
    }

    public static final class SynchronizedPool<T> extends SimplePool<T> {
        private final Object lock = new Object();

        /**
         * Creates a new instance.
         * 线程安全的对象池.
         *
         * @param maxPoolSize The max pool size.
         */
        private SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public T acquire() {
            // All callers share one lock object, so acquire and release never interleave on the
            // same pool.
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (lock) {
                return super.release(instance);
            }
        }

    }

}
