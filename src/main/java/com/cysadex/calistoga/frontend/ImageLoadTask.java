/*
 * Loads one image for an ImageViewer off the UI thread. onPreExecute clears the view and recycles
 * the previous bitmap on the UI thread. doInBackground downloads http and https images to a local
 * URI, decodes them and rotates them if needed. onPostExecute then installs the result. The
 * background step writes viewer.imageUri and feeds the viewer's rotation helper, so these viewer
 * fields are changed off the UI thread.
 */
package com.cysadex.calistoga.frontend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.ParcelFileDescriptor;

import com.cysadex.calistoga.http.ImageDownloader;
import com.cysadex.calistoga.service.net.CouponStore;
import com.cysadex.calistoga.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.HttpClient;

/**
 * Loads an image on a background thread.
 */
final class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
    /**
     * The parent
     */
    private ImageViewer viewer;

    /**
     * Constructor
     * 
     * @param viewer
     *            the parent
     */
    ImageLoadTask(ImageViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Loads the image
     * 
     * @param path
     *            a variable length array containing the path to load
     * @return the bitmap, or null if the image could not be loaded
     */
    private Bitmap loadBitmap(Uri... path) {

        // Only the first URI is used. The viewer's imageUri is replaced before loading, so later
        // steps and the viewer see the URI that is actually decoded.
        viewer.imageUri = path[0];

        Bitmap result = null;

        // startsWith matches both http and https. A failed download ends the load with a null
        // result, which leaves the cleared view empty.
        if (viewer.imageUri.getScheme().startsWith("http")) {
            CouponStore couponStore = new CouponStore(viewer);
            HttpClient client = couponStore.getHttpClient(10000);
            ImageDownloader downloader = new ImageDownloader(viewer, client, viewer.imageUri
                    .toString(), "Image");
            if (downloader.download()) {
                viewer.imageUri = downloader.getDownloadedUri();
            } else {
                return null;
            }
        }
        // The rotation helper receives the final local URI before it is asked for an angle below.
        viewer.rotationHelper.setImageUri(viewer.imageUri);

        ParcelFileDescriptor fd = null;
        try {
            try {
                fd = viewer.getContentResolver().openFileDescriptor(viewer.imageUri, "r");

                long fileSize = fd.getStatSize();

                // Decode initially just to get the size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, without allocating pixel memory, so
                // the rotation can be decided before the full decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

                Logger.verbose("ImageViewer", "height " + options.outHeight);
                Logger.verbose("ImageViewer", "width " + options.outWidth);

                int rot = viewer.rotationHelper.getRotation(options.outWidth, options.outHeight);

                // Work out the scaling
                if (rot != -1 && rot != 0) {
                    // Sampling is applied only when a rotation is needed. Example: a
                    // 1,228,800-byte file gives 1228800 / 307200 = 4 using long division, then
                    // sqrt 2, then log2 of 1, so inSampleSize = 2^(1+1) = 4, which decodes a
                    // quarter of the width and height.
                    int imPixels = 640 * 480;
                    double preferredSize = fileSize / imPixels;
                    double sampleSizeLogBase2 = Math.round(Math.log(Math.sqrt(preferredSize))
                            / Math.log(2));
                    options.inSampleSize = (int) Math.pow(2, sampleSizeLogBase2 + 1);
                }
                // This must be reset, or the second decode would again return only the bounds and
                // a null bitmap.
                options.inJustDecodeBounds = false;

                result = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

                if ((result != null) && (rot != -1) && (rot != 0)) {
                    Logger.verbose("ImageViewer", "rotate image");
                    Matrix m = new Matrix();
                    m.preRotate(rot);
                    // After the full decode, outWidth and outHeight hold the sampled size and so
                    // match the bitmap being rotated. The unrotated source is recycled straight
                    // away to free its pixel memory.
                    Bitmap rotated = Bitmap.createBitmap(result, 0, 0, options.outWidth,
                            options.outHeight, m, false);
                    result.recycle();
                    result = rotated;
                }

                Logger.verbose("ImageViewer", "native heap " + Debug.getNativeHeapAllocatedSize());
                viewer.injectEvent(1);
            } finally {
                // The descriptor is closed on every path, including exceptions thrown while
                // decoding; an error during close is ignored.
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.verbose("ImageViewer", "Could not open image file " + viewer.imageUri, e);
            result = null;
        } catch (OutOfMemoryError e) {
            Logger.verbose("ImageViewer", "Have processed " + viewer.viewCount, e);
            viewer.finish();
            result = null;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final Bitmap doInBackground(Uri... params) {
        return loadBitmap(params);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Bitmap result) {
        Logger.verbose("ImageViewer", "bitmap result is " + result);
        if (result != null) {
            viewer.bitmap = result;
            viewer.imageView.setImageBitmap(viewer.bitmap);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute() {
        // This runs on the UI thread. The view drops its drawable before the old bitmap is
        // recycled, so it never draws a recycled bitmap.
        viewer.imageView.setImageDrawable(null);
        if (viewer.bitmap != null) {
            viewer.bitmap.recycle();
            viewer.bitmap = null;
        }
        super.onPreExecute();
    }
}
