package com.cysadex.calistoga.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Decodes the image behind a Uri into a thumbnail for a ThumbnailLoader, then tells the loader's
 * callback.
 */
final class ThumbnailLoadTask extends AsyncTask<Uri, Void, Boolean> {
    /** Largest side of a thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 96;

    private final ThumbnailLoader loader;

    ThumbnailLoadTask(ThumbnailLoader loader) {
        this.loader = loader;
    }

    private InputStream open(Uri uri) throws java.io.FileNotFoundException {
        return loader.context.getContentResolver().openInputStream(uri);
    }

    @Override
    protected Boolean doInBackground(Uri... uris) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = open(uris[0]);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int largest = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (largest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                options.inSampleSize *= 2;
            }
            in = open(uris[0]);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                Logger.warning("Thumbnail", "Cannot decode " + uris[0]);
                return Boolean.FALSE;
            }
            float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            loader.thumbnail = bitmap;
            return Boolean.TRUE;
        } catch (Exception e) {
            Logger.warning("Thumbnail", "Failed to create thumbnail of " + uris[0], e);
            return Boolean.FALSE;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    // Already read
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        loader.callback.onResult(success.booleanValue(), loader);
    }
}
