/*
 * Weakly references a BitmapDrawable while holding its Bitmap strongly, so the bitmap can still be
 * recycled after the drawable has been collected and the reference queued.
 */
package com.cysadex.calistoga.contacts;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class BitmapWeakReference extends WeakReference {

   private final Bitmap bitmap;

   public BitmapWeakReference(BitmapDrawable referent, ReferenceQueue queue) {
      super(referent, queue);
      bitmap = referent.getBitmap();
   }

   public final void recycleBitmap() {
      bitmap.recycle();
   }

   /**
    * Equality and hash follow the bitmap, so references to drawables that share a bitmap count as
    * one; the argument must be a BitmapWeakReference.
    */
   public final boolean equals(Object obj) {
      return bitmap.equals(((BitmapWeakReference)obj).bitmap);
   }

   public final int hashCode() {
      return bitmap.hashCode();
   }
}
