package com.cysadex.calistoga.util;

import java.util.Iterator;

/**
 * Fixed-size buffer keeping the most recent objects added; the oldest is overwritten first.
 */
final class RingBuffer implements Iterable {
    final Object[] buffer;
    int writeIndex;
    boolean wrapped;

    RingBuffer(int size) {
        buffer = new Object[size];
    }

    void add(Object object) {
        buffer[writeIndex++] = object;
        if (writeIndex >= buffer.length) {
            writeIndex = 0;
            wrapped = true;
        }
    }

    public Iterator iterator() {
        return new RingBufferIterator(this);
    }
}
