/*
 * Collects the fields of one HistoryEntry through setters and writes it to the history content
 * provider under the app URI. While the entry's id is 0, writeEntry inserts and, when the provider
 * returns a URI, keeps the id parsed from it in the entry, so later writes from the same logger
 * update that row instead of adding another. createContentValues leaves out null objects and zero
 * numbers. Each write stamps the entry with the current time first.
 */
package com.alrodor.history;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class HistoryLogger {

    /**
     * Single entry owned by this logger; every setter and writeEntry act on it, and once it has an
     * id each write targets that row.
     */
    private HistoryEntry entry;
    
    private Context context;
    
    public HistoryLogger(Context context) {
        this.context = context;
        this.entry = new HistoryEntry();
    }

    public final String getAppName() {
        return this.entry.appName;
    }

    public final void setDirection(int direction) {
        this.entry.direction = direction;
    }

    public final void setComponentName(ComponentName component) {
        this.entry.componentName = component;
    }

    public final void setIntent(Intent intent) {
        this.entry.intent = intent;
    }

    public final void setIcon(Bitmap iconBitmap) {
        this.entry.icon = iconBitmap;
    }

    public final void setAppName(String appName) {
        this.entry.appName = appName;
    }
    
    public final void writeEntry(boolean updateTimeStamp) {
        Log.i("History Logger", "writing history entry");
        
        // Overwritten on every call, so the stored time is that of the latest write.
        entry.timeStamp = System.currentTimeMillis();
        
        ContentValues values = HistoryLogger.createContentValues(entry);
        ContentResolver resolver = context.getContentResolver();
        // An id of 0 means nothing was stored yet. If insert returns null the id stays 0 and the
        // next call tries an insert again.
        if (entry.id == 0L) {
            Uri uri = resolver.insert(AppUris.appUri, values);
            if (uri != null) {
                // The returned URI ends in the new row id: a last segment of 42 gives entry.id 42,
                // and later updates go to the app URI with 42 appended.
                String id = uri.getLastPathSegment();
                entry.id = Integer.valueOf(id);
            }
        } else {
            resolver.update(Uri.withAppendedPath(AppUris.appUri, Long.toString(entry.id)), values, null, null);
        }
    }

    private static ContentValues createContentValues(HistoryEntry entry) {
        ContentValues values = new ContentValues();
        
        // An entry that was never stored has id 0, so it sends no _id column.
        if (entry.id > 0L)
            values.put("_id", entry.id);
        
        if (entry.intent != null)
            values.put("intentString", entry.intent.toUri(Intent.URI_INTENT_SCHEME));
        
        if (entry.appName != null)
            values.put("appName", entry.appName);
        
        if (entry.packageName != null)
            values.put("packageName", entry.packageName);
        
        if (entry.componentName != null)
            values.put("componentName", entry.componentName.flattenToString());
        
        if (entry.icon != null) {
            byte[] iconData = null;
            Bitmap iconBitmap = entry.icon;
            if (iconBitmap != null) {
                // 8192 is only the starting capacity; the stream grows for larger images.
                ByteArrayOutputStream iconStream = new ByteArrayOutputStream(8192);
                
                // save the icon to a byte array as a JPEG of quality 50
                if (iconBitmap.compress(Bitmap.CompressFormat.JPEG, 50, iconStream)) {
                    iconData = iconStream.toByteArray();
                }
            }
            
            if (entry.icon != null) {
                // If compress returned false, iconData is still null and the icon column is put as
                // null.
                values.put("icon", iconData);
            }
        }
        
        if (entry.shortDesc != null)
            values.put("shortDesc", entry.shortDesc);
        
        if (entry.longDesc != null)
            values.put("longDesc", entry.longDesc);
        
        if (entry.timeStamp > 0L)
            values.put("timeStamp", entry.timeStamp);
        
        // Flags equal to 0, for example after setFlagged(false) clears the only set bit, are not
        // put at all; direction 0 is treated the same way.
        if (entry.flags != 0)
            values.put("flags", entry.flags);
        
        if (entry.direction != 0)
            values.put("direction", entry.direction);
        
        return values;
    }

    public final void setPackageName(String packageName) {
        this.entry.packageName = packageName;
    }

    public final void setFlagged(boolean value) {
        // Touches only bit 0: flags 6 becomes 7 when set, and 7 becomes 6 when cleared.
        if (value)
            entry.flags |= 1;
        else
            entry.flags &= ~1;
    }

    public final void setShortDesc(String shortDesc) {
        this.entry.shortDesc = shortDesc;
    }

    public final void setLongDesc(String longDesc) {
        this.entry.longDesc = longDesc;
    }

}
