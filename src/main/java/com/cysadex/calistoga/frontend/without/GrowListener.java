package com.cysadex.calistoga.frontend.without;

/**
 * Called when a growing view has finished growing.
 */
interface GrowListener {

    void onGrown();

}
