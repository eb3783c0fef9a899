/*
 * Callback interface with one method, onOpen, which takes no arguments and returns nothing.
 */
package com.cysadex.calistoga.frontend.drawer;

public interface OpenListener {
    void onOpen();
}
