package com.cysadex.calistoga.frontend.drawer;

/**
 * List of possible states that the drawer can be in.
 */
enum DrawerState {
    /**
     * Only two resting states exist; there is no partly open state.
     */
    FULLY_EXPANDED,
    FULLY_CLOSED;
}
