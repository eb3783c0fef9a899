/*
 * Holds one history row as public fields and fills them from the current row of a Cursor. Columns
 * are looked up by name, and a missing column yields 0 for numbers and null for strings, blobs and
 * anything parsed from them. The stored intent string and icon bytes are turned back into objects
 * by the static parseIntent and decodeIcon helpers, which return null for null input, a malformed
 * intent string or undecodable image bytes. HistoryLogger writes entries the other way, into the
 * provider.
 */
package com.alrodor.history;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URISyntaxException;

public final class HistoryEntry {
    
    /**
     * A value of 0 marks an entry that has not been stored yet; HistoryLogger inserts in that case
     * and updates otherwise.
     */
    public long id;
    public Intent intent;
    public String appName;
    public String packageName;
    public ComponentName componentName;
    public Bitmap icon;
    public String shortDesc;
    public String longDesc;
    public long timeStamp;
    /**
     * Bit 0 (value 1) is the flagged bit that HistoryLogger.setFlagged sets and clears.
     */
    public int flags;
    public int direction;
    
    private static int getIntColumn(Cursor cursor, String columnName) {
        int result;
        
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for a column the cursor lacks, so a projection without, say,
        // flags reads as 0 rather than failing.
        if (index == -1)
            result = 0;
        else
            result = cursor.getInt(index);
        
        return result;
    }
    
    private static String getStringColumn(Cursor cursor, String columnName) {
        String result;
        
        int index = cursor.getColumnIndex(columnName);
        if (index == -1)
            result = null;
        else
            result = cursor.getString(index);
        
        return result;
    }
    
    public final boolean readFromCursor(Cursor cursor) {
        boolean result = true;
        
        // Returns false without touching any field when the cursor is closed or past its last row,
        // so the fields keep their earlier values.
        if (cursor.isClosed() || cursor.isAfterLast()) {
            result = false;
        } else {
            id = getIntColumn(cursor, "_id");
            
            String intentUri = getStringColumn(cursor, "intentString");
            intent = HistoryEntry.parseIntent(intentUri);
            
            appName = getStringColumn(cursor, "appName");
            
            packageName = getStringColumn(cursor, "packageName");
            
            String componentString = getStringColumn(cursor, "componentName");
            if (componentString != null) {
                // Expects the package/class form that HistoryLogger writes with flattenToString; a
                // string that can't be decoded gives null.
                componentName = ComponentName.unflattenFromString(componentString);
            } else {
                componentName = null;
            }
            
            byte[] iconRaw = null;
            int index = cursor.getColumnIndex("icon");
            if (index != -1)
                iconRaw = cursor.getBlob(index);
            
            icon = HistoryEntry.decodeIcon(iconRaw);
            
            shortDesc = getStringColumn(cursor, "shortDesc");
            
            longDesc = getStringColumn(cursor, "longDesc");
            
            // Read as a long because it holds milliseconds from System.currentTimeMillis, which do
            // not fit in an int.
            index = cursor.getColumnIndex("timeStamp");
            if (index == -1)
                timeStamp = 0;
            else
                timeStamp = cursor.getLong(index);
            
            flags = getIntColumn(cursor, "flags");
            
            direction = getIntColumn(cursor, "direction");
        }
        
        return result;
    }
    
    public static Intent parseIntent(String intentRep) {
        Intent result = null;
        
        if (intentRep != null) {
            try {
                // Uses the same URI_INTENT_SCHEME that HistoryLogger passes to toUri, so a stored
                // string parses back; a malformed one leaves the result null.
                result = Intent.parseUri(intentRep, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
            }
        }
        
        return result;
    }
    
    public static Bitmap decodeIcon(byte[] imageData) {
        Bitmap result = null;
        
        if (imageData != null) {
            try {
                // decodeByteArray returns null for bytes it can't decode, and the catch turns any
                // exception into null as well.
                result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Exception e) {
            }
        }
        
        return result;
    }
    
}
