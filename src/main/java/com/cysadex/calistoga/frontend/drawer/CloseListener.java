/*
 * Callback interface with one method, onClose, which takes no arguments and returns nothing.
 */
package com.cysadex.calistoga.frontend.drawer;

public interface CloseListener {
    void onClose();
}
