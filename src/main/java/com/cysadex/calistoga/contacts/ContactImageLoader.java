package com.cysadex.calistoga.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

import com.alrodor.client.R;

/**
 * Contact image loader.
 * This class requests contact images from a background thread and caches them in a {@link DrawableCache}.
 * If an image is requested and it is not cached, the image is requested from the background thread
 * and the default image is returned.
 */
public final class ContactImageLoader
{

    final DrawableCache cache = new DrawableCache(20);
    final Handler handler;
    final Drawable defaultDrawable;
    final Context context;

    private final ContactImageHandler workerHandler;

    private static HandlerThread sharedHandlerThread;

    /**
     * Constructor.
     * Starts a worker thread and sets up a cache.
     * @param context
     * @param handler a handler which operates on the UI thread in which the image request was made
     */
    public ContactImageLoader(Context context, Handler handler)
    {
        // Results are handed back through this handler, on the thread that owns it.
        this.handler = handler;
        defaultDrawable = context.getResources().getDrawable(R.drawable.picture_unknown);
        this.context = context;

        cache.setDefault(defaultDrawable);

        // All loaders share one worker thread, so image loads run off the UI thread.
        HandlerThread handlerThread;
        synchronized (ContactImageLoader.class)
        {
            if (sharedHandlerThread == null)
            {
                sharedHandlerThread = new HandlerThread("ContactImageHandler");
                sharedHandlerThread.start();
            }
            handlerThread = sharedHandlerThread;
        }

        workerHandler = new ContactImageHandler(this, handlerThread.getLooper());
    }

    /**
     * Get the image for a contact.
     * If it is not cached, this request queues a load of the image on the background thread
     * and returns the default contact image.
     * 
     * @param contactId the contact whose image is requested
     * @param imageView the imageView that will contain this image.
     * @return the cached drawable, or the default drawable if it is not cached.
     */
    public final Drawable getImage(long contactId, ImageView imageView)
    {
        // Make sure the imageView knows who it is. The tag is the contact id as a Long.
        imageView.setTag(Long.valueOf(contactId));

        // Check the cache - this could return
        // the default drawable.
        Drawable drawable = (Drawable) cache.get(contactId);

        // A hit may be the default drawable set through setDefault. That is returned as is, and no
        // load is queued for it.
        if (drawable != null)
        {
            // Cache hit - return the drawable from the cache
            return drawable;
        }
        else
        {
            // Cache miss - queue a load on the worker thread and return the default image
            workerHandler.enqueue(imageView);
            return defaultDrawable;
        }
    }

    /**
     * Clears the cache and drops any pending load requests.
     */
    public final void clearCache()
    {
        // Queued requests with message code 0 and their views are dropped before the cache is
        // emptied, so a view asked for again is queued anew. A load already running on the worker
        // thread is not stopped.
        synchronized (workerHandler)
        {
            workerHandler.removeMessages(0);
            workerHandler.pendingViews.clear();
        }
        cache.clear();
    }

}
