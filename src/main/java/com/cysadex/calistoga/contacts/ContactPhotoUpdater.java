/*
 * Sets a loaded photo on an ImageView only if the view's tag still holds the id the photo was
 * loaded for, so a view reused for another contact in the meantime keeps its current image; the
 * tag must be a Long.
 */
package com.cysadex.calistoga.contacts;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ContactPhotoUpdater implements Runnable {

    private ContactImageHandler cache;
    private ImageView imageView;
    private long contactId;
    private Drawable photo;

    ContactPhotoUpdater(ContactImageHandler handler, ImageView targetView, long requestId, Drawable bitmap) {
        cache = handler;
        imageView = targetView;
        contactId = requestId;
        photo = bitmap;
    }

    public final void run() {
        if (((Long)imageView.getTag()).longValue() == contactId) {
            imageView.setImageDrawable(photo);
        }
    }
}
