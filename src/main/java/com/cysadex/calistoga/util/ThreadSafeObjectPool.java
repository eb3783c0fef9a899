package com.cysadex.calistoga.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A thread-safe object pool. The object pool will dynamically allocate objects if none are available.
 * Released objects will be retained if there is space in the pool.
 *
 */
public abstract class ThreadSafeObjectPool {
    /**
     * Released objects waiting for reuse; never holds more than maxSize items.
     */
    private List pool = Collections.synchronizedList(new ArrayList());
    private int maxSize;

    public ThreadSafeObjectPool(int maxSize) {
        Logger.verbose("ThreadSafeObjectPool", "New object pool");
        this.maxSize = maxSize;
    }

    protected abstract Object createObject();

    /**
     * Hands out the most recently released object. When the pool is empty, a new object is created
     * outside the lock.
     */
    public final Object acquire() {
        synchronized(pool) {
            if (pool.size() > 0) {
                Logger.verbose("ThreadSafeObjectPool", "Pool non-empty, using pooled object");
                return pool.remove(pool.size() - 1);
            }
        }

        return createObject();
    }

    /**
     * An object released while the pool is full is not kept.
     */
    public final void release(Object item) {
        synchronized(pool) {
            if (pool.size() < maxSize) {
                pool.add(item);
            }
        }
    }
}
