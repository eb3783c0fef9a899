package com.cysadex.calistoga.util;

/**
 * A row of a SingleChoiceDialog: an icon drawable id (-1 for none) and a string id, which is both
 * the row's text and its item id.
 */
public class MenuItem2 {
    private final int first;
    private final int second;

    public MenuItem2(int drawableId, int stringId) {
        this.first = drawableId;
        this.second = stringId;
    }

    public final int getFirst() {
        return first;
    }

    public final int getSecond() {
        return second;
    }
}
