/*
 * Accepts file names starting with alrodorImageCache, the cache name GetImageTask passes to
 * ImageDownloader.
 */
package com.cysadex.calistoga.frontend.central;

import java.io.File;
import java.io.FilenameFilter;

final class ImageCacheFileFilter implements FilenameFilter {
    public final boolean accept(File dir, String file) {
        return file.startsWith("alrodorImageCache");
    }
}
