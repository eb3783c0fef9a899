package com.cysadex.calistoga.frontend.marauder;

/**
 * Listener notified each time the map view has been drawn.
 *
 */
public interface ZoomListener
{
    /**
     * Notification that the map view has been drawn.
     */
    public void onMapDrawn();
}
