/*
 * Keeps a URI and starts a ThumbnailLoadTask for it, storing the callback in a package-visible
 * field next to the context. getThumbnail returns the thumbnail field, which is null until
 * assigned.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public final class ThumbnailLoader {
  public ThumbnailLoader(Uri uri, Context context)
  {
    this.uri = uri;
    this.context = context;
  }

  public final Bitmap getThumbnail()
  {
    return thumbnail;
  }

  public final void createThumbnail(ImageLoadListener callback)
  {
    Logger.verbose("Thumbnail", "Creating thumbnail in background");
    // A null URI throws IllegalStateException and starts no task; the callback is stored only when
    // a task starts.
    if (uri != null)
    {
      this.callback = callback;
      new ThumbnailLoadTask(this).execute(uri);
    }
    else
    {
      throw new IllegalStateException();
    }
  }

  Context context;
  Bitmap thumbnail = null;
  ImageLoadListener callback;
  private Uri uri = null;
}
