package com.cysadex.calistoga.contacts;

import android.content.ContentUris;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.widget.ImageView;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Loads contact images in a background thread.
 * 
 * This class is given image views from the UI thread, and it does
 * the expensive operation of loading the image from the contacts
 * database and dispatching them back to the UI thread.
 */
final class ContactImageHandler extends Handler
{
	private ContactImageLoader cache;
	final LinkedList pendingViews = new LinkedList();

	/**
	 * Create a cache handler operating on the given thread.
	 * 
	 * @param cache the cache from which to load images.
	 * @param looper the thread looper.
	 */
	public ContactImageHandler(ContactImageLoader cache, Looper looper)
	{
		super(looper);
		this.cache = cache;
	}

	/**
	 * Enqueue a view to be updated.
	 * 
	 * This is idempotent; enqueuing an already-enqueued view will have no effect.
	 * 
	 * @param view the view to be updated.
	 */
	public final void enqueue(ImageView view)
	{
		// Synchronized because views are queued from the UI thread while handleMessage polls on
		// the looper thread.
		synchronized (this)
		{
			if (!pendingViews.contains(view))
			{
				pendingViews.add(view);
				// One message per newly queued view, but handleMessage drains the whole queue, so
				// later messages often find it empty and return at once.
				sendEmptyMessage(0);
			}
		}
	}

	@Override
	public final void handleMessage(Message msg)
	{
		ImageView view;

		while (true)
		{
			synchronized(this)
			{
				view = (ImageView) pendingViews.poll();
			}
			if (view == null)
			{
				return;
			}

			if (view != null)
			{
				long contactId;
				// Each queued view's tag must hold the contact id as a Long.
				contactId = ((Long)view.getTag()).longValue();

				Drawable d = (Drawable) cache.cache.get(contactId);
				if (d == null)
				{
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
					// Null when the contact has no photo, which falls back to the default
					// drawable.
					InputStream input = Contacts.openContactPhotoInputStream(cache.context.getContentResolver(), uri);
					if (input == null)
					{
						d = cache.defaultDrawable;
					}
					else
					{
						try
						{
							d = Drawable.createFromStream(input, "dummy.png");
							input.close();
						}
						catch (OutOfMemoryError e)
						{
							// Running out of memory on one large photo gives the default drawable
							// rather than ending this thread.
							Logger.error("ContactImageLoader", "Could not decode picture for " + uri, e);
						}
						catch (IOException e)
						{
							// ignored
						}
						if (d == null)
						{
							d = cache.defaultDrawable;
						}
					}
					// The default drawable is cached too, so contacts without a usable photo are
					// not queried again.
					cache.cache.put(contactId, d);
				}

				// With no handler the image is still cached, but the view is not updated.
				if (cache.handler != null)
				{
					cache.handler.post(new ContactPhotoUpdater(this, view, contactId, d));
				}
			}
		}
	}
}
