package com.cysadex.calistoga.frontend.doodle;

/**
 * Notified by DoodleView after a size change; never called with zero width or height.
 */
public interface SizeChangedListener
{
    /**
     * Called when a DoodleView changes size, with the same arguments as the
     * view's onSizeChanged.
     */
    public abstract void onSizeChanged(int w, int h, int oldw, int oldh);
}
