package com.cysadex.calistoga.frontend.drawer;

/**
 * Marker interface with no members.
 */
public interface DrawerMarker {
}
