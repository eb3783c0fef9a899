/*
 * Process-wide set of MIME types, guarded by the class lock, that AbstractFileHandler consults
 * when deciding whether to accept a download. It can be emptied and added to at any time.
 */
package com.cysadex.calistoga.handler;

import java.util.HashSet;

/**
 * Static class managing the list of all allowed MIME types. We will only accept 
 * incoming files of a MIME type in this list.
 */

public final class AllowedMimeTypes
{
    /**
     * Static Set of all allowed MIME types. Only accessed from the
     * synchronized static methods of this class.
     */
    private static final HashSet mimeTypes = new HashSet();

    /**
     * Clear the list of Allowed types. Thread Safe.
     */
    public static synchronized void clearAllowedTypes()
    {
        mimeTypes.clear();
    }
    
    /**
     * Adds a MIME type to the list of allowed types. Thread Safe.
     * @param mimeType the MIME type to allow
     */
    public static synchronized void allowMimeType(String mimeType)
    {
        // Adding a type that is already present keeps a single entry.
        mimeTypes.add(mimeType);
    }
    
    /**
     * Check if a MIME type is in the the list. Thread Safe.
     * @param mimeType the MIME type to check
     * @return true if the MIME type is in the list
     */
    public static synchronized boolean isMimeTypeAllowed(String mimeType)
    {
        // The match is exact and case-sensitive. An empty set rejects every type at this check,
        // though AbstractFileHandler may still accept a type through its other conditions.
        return mimeTypes.contains(mimeType);
    }
}
