package com.cysadex.calistoga.contacts;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small least-recently-used cache of contact drawables keyed by contact id.
 * Drawables dropped from the cache keep their bitmap until nothing else (such as a list row)
 * holds the drawable; the bitmap is then recycled (see {@link BitmapWeakReference}).
 * The default drawable is shared by every contact without a photo and is never recycled.
 * Used from both the UI thread and the image loading thread, so every method is synchronized.
 */
final class DrawableCache
{
    private final int capacity;
    private final LinkedHashMap map;
    private final ReferenceQueue queue = new ReferenceQueue();
    // Keeps the references to dropped drawables reachable until they are enqueued.
    private final HashSet dropped = new HashSet();
    private Drawable defaultDrawable;

    DrawableCache(int capacity)
    {
        this.capacity = capacity;
        // Access order, so the eldest entry is the least recently used one.
        this.map = new LinkedHashMap(capacity + 1, 0.75f, true);
    }

    final synchronized void setDefault(Drawable drawable)
    {
        defaultDrawable = drawable;
    }

    /**
     * @return the cached drawable for the contact, or null if none is cached.
     */
    final synchronized Object get(long contactId)
    {
        recycleCollected();
        return map.get(Long.valueOf(contactId));
    }

    final synchronized void put(long contactId, Drawable drawable)
    {
        recycleCollected();
        Object previous = map.put(Long.valueOf(contactId), drawable);
        if (previous != null && previous != drawable)
        {
            drop(previous);
        }
        if (map.size() > capacity)
        {
            Iterator eldest = map.entrySet().iterator();
            Object value = ((Map.Entry) eldest.next()).getValue();
            eldest.remove();
            drop(value);
        }
    }

    final synchronized void clear()
    {
        // Emptied first, as drop skips drawables still in the map.
        Object[] values = map.values().toArray();
        map.clear();
        for (int i = 0; i < values.length; i++)
        {
            drop(values[i]);
        }
        recycleCollected();
    }

    private void drop(Object drawable)
    {
        if (drawable instanceof BitmapDrawable && drawable != defaultDrawable
            && !map.containsValue(drawable))
        {
            dropped.add(new BitmapWeakReference((BitmapDrawable) drawable, queue));
        }
    }

    private void recycleCollected()
    {
        BitmapWeakReference ref;
        while ((ref = (BitmapWeakReference) queue.poll()) != null)
        {
            dropped.remove(ref);
            ref.recycleBitmap();
        }
    }
}
