/*
 * Interface for an item that can be shown, hidden and asked whether it is currently shown.
 */
package com.cysadex.calistoga.frontend;

/**
 * Something that can be shown and hidden.
 */
public interface PageControl {
    public void show();

    public void hide();

    public boolean isShowing();
}
