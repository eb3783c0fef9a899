package com.cysadex.calistoga.util;

/**
 * Completion handler of a thumbnail made for a launcher.
 */
public abstract class ThumbnailCallback extends ImageLoadListener {
}
