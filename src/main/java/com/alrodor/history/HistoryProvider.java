/*
 * Base content URI that AppUris and ContactUris extend with path segments.
 */
package com.alrodor.history;

import android.net.Uri;

public interface HistoryProvider {
    
    public static final Uri contentUri = Uri.parse("content://com.alrodor.provider.history");
    
}
