/*
 * Content URI for contact history rows, one path segment under the provider's base URI.
 */
package com.alrodor.history;

import android.net.Uri;

public interface ContactUris {
    
    public static final Uri contactUri = Uri.withAppendedPath(HistoryProvider.contentUri, "contact");
    
}
