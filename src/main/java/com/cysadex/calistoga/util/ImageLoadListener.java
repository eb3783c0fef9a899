package com.cysadex.calistoga.util;

/**
 * Told when a ThumbnailLoader has finished, on the UI thread.
 */
public abstract class ImageLoadListener {
    public abstract void onResult(boolean success, ThumbnailLoader loader);
}
