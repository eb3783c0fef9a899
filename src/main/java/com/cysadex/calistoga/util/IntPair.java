package com.cysadex.calistoga.util;

/**
 * A pair of ints: a drawable id (or -1) and a string id, used as a SingleChoiceDialog row.
 */
public final class IntPair extends MenuItem2 {
    public IntPair(int first, int second) {
        super(first, second);
    }
}
