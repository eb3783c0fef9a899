/*
 * Walks a RingBuffer's array in insertion order, reading its wrapped flag and write index once
 * when the iterator is created.
 */
package com.cysadex.calistoga.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator for RingBuffer, from the oldest element to the newest. Removal is not supported.
 */

final class RingBufferIterator implements Iterator {
    private RingBuffer buffer;
    private int remaining;
    private int index;

    public RingBufferIterator(RingBuffer buffer) {
        this.buffer = buffer;
        // When the buffer has wrapped, writeIndex marks the oldest entry and the array is full;
        // otherwise entries run from 0 up to writeIndex. Example: length 4, wrapped, writeIndex 1
        // visits indices 1, 2, 3, 0.
        this.index = buffer.wrapped ? buffer.writeIndex : 0;
        this.remaining = buffer.wrapped ? buffer.buffer.length : buffer.writeIndex;
    }

    public boolean hasNext() {
        return remaining > 0;
    }

    public Object next() {
        if (remaining == 0) {
            throw new NoSuchElementException();
        }
        -- remaining;
        Object object = buffer.buffer[index++];
        if (index >= buffer.buffer.length) index = 0;
        return object;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
