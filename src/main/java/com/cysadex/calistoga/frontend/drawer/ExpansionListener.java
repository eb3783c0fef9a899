/*
 * Callback interface with one method, onExpansionChanged, which takes no arguments and returns
 * nothing.
 */
package com.cysadex.calistoga.frontend.drawer;

public interface ExpansionListener {

    void onExpansionChanged();
}
