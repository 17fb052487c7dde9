package com.tencent.mtt.uifw2.base.ui.support.util;

/**
 * A pool of at most maxSize reusable objects. acquire gives a pooled object or null when the pool
 * is empty; release puts an object back, or drops it when the pool is full. Thread safe.
 */
public class ObjectPool<T> {
    private final Object[] items;
    private int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be > 0");
        }
        items = new Object[maxSize];
    }

    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        if (size == 0) {
            return null;
        }
        T item = (T) items[--size];
        items[size] = null;
        return item;
    }

    /** Returns false when the pool is full or the object is already in it. */
    public synchronized boolean release(T item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                return false;
            }
        }
        if (size == items.length) {
            return false;
        }
        items[size++] = item;
        return true;
    }
}
