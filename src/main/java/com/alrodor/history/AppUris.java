/*
 * Content URIs for app history rows; numberUri appends a further segment to appUri.
 */
package com.alrodor.history;

import android.net.Uri;

public interface AppUris {
    
    public static final Uri appUri = Uri.withAppendedPath(HistoryProvider.contentUri, "app");
    
    public static final Uri numberUri = Uri.withAppendedPath(appUri, "number");
    
}
